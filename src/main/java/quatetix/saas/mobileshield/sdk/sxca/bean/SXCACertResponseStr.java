/*
 * Extends CertResponse with one SXCACertResponseData object held in the public field responseCert.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;

public class SXCACertResponseStr  extends CertResponse {
      public SXCACertResponseData responseCert;

    /**
     * The accessor pair uses the name cert while the field is responseCert; both reach the same
     * object.
     */
    public SXCACertResponseData getCert() {
        return responseCert;
    }

    public void setCert(SXCACertResponseData responseCert) {
        this.responseCert = responseCert;
    }
}
