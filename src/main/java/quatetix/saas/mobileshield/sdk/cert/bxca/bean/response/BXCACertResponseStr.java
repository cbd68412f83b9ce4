/*
 * Adds one field, responseCert, to CertResponse to carry the certificate data; its getter and
 * setter store and return that object unchecked, so it stays null until set.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.response;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;

/********************************************************
  * 请求证书响应参数
 ********************************************************/
public class BXCACertResponseStr extends CertResponse {

    private BXCACertResponseData responseCert;

    public BXCACertResponseData getResponseCert() {
        return responseCert;
    }

    public void setResponseCert(BXCACertResponseData responseCert) {
        this.responseCert = responseCert;
    }
}
