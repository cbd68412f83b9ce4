/*
 * Callback for a certificate-info request: onSuccess receives the parsed bean, and onError
 * receives a failure message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

public interface ICertInfoReturnListener extends  IBaseListener{
    void onSuccess(CertInfoDataBean certInfoDataBean);

    @Override
    void onError(String msg);
}
