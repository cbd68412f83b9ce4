/*
 * Callback for an info request: onSuccess receives the parsed InfoBaseDataBean, and onError
 * receives a failure message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;

public interface IInfoListener extends IBaseListener {
    void onSuccess(InfoBaseDataBean infoBaseDataBean);

    @Override
    void onError(String msg);
}
