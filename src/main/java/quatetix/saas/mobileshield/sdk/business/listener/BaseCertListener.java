/*
 * Callback for the outcome of a certificate request, split into a success path and an error path.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;

/**
 * Description: 证书请求结果设置
 */

public interface BaseCertListener {

    void onCertSuccess(CUSCertResponseData responseForm);

    void onCertError(CUSCertResponseData responseForm);
}
