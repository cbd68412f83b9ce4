/*
 * Extends the base CertResponse with one ZJBXCertResponseData holding the returned certificate
 * material, which stays null until setResponseCert is called.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;

public class ZJBXCertResponseStr extends CertResponse {

    private ZJBXCertResponseData responseCert;

    public ZJBXCertResponseData getResponseCert() {
        return responseCert;
    }

    public void setResponseCert(ZJBXCertResponseData responseCert) {
        this.responseCert = responseCert;
    }
}
