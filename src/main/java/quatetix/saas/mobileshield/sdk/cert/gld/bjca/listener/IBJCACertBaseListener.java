/*
 * Callback for a certificate request that receives either the parsed certificate data on success
 * or the base CertResponse describing the failure, on top of the shared listener contract.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;

public interface IBJCACertBaseListener extends ICertBaseListener {
    /**
     * 返回证书基本信息
     */
    void onReqSuccess(BJCACertResponseData responseData);
    /**
     * 返回异常信息
     */
    void onReqError(CertResponse responseData);

}
