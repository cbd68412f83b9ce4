/*
 * Carries the encCert, encPrivateKey and signCert strings through getters and setters; each stays
 * null until its setter runs, and setters store the argument unchecked.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

public class SXCACertResponseData {

    private String encCert;
    private String encPrivateKey;
    private String signCert;

    public String getEncCert() {
        return encCert;
    }

    public String getEncPrivateKey() {
        return encPrivateKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public void setEncPrivateKey(String encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
}
