/*
 * Callback for a certificate-list request: onSuccess receives the parsed bean, and onError
 * receives a failure message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

public interface ICertListReturnListener extends IBaseListener {
    void onSuccess(CertBaseDataBean certBaseDataBean);

    @Override
    void onError(String msg);
}
