/*
 * Callback for a sign-info list request: onSuccess receives the parsed list bean, and onError
 * receives a failure message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface ISignInfoListReturnListener extends IBaseListener {
    void onSuccess(SignInfoListDataBean signInfoListDataBean);

    @Override
    void onError(String msg);
}
