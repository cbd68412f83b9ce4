/*
 * Certificate response that extends CertResponse with one BJCACertResponseData holder; the field
 * is null until setResponseCert assigns it, and the getter returns that same reference.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;

/**
 * BJ证书响应字符串
 */
public class BJCACertResponseStr extends CertResponse {

    private BJCACertResponseData responseCert;

    public BJCACertResponseData getResponseCert() {
        return responseCert;
    }

    public void setResponseCert(BJCACertResponseData responseCert) {
        this.responseCert = responseCert;
    }
}
