/*
 * Plain mutable holder for the certificate material a response returns, each value kept as a
 * String and exposed through a matching getter and setter with no checks.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response;

/**
 * <p>说明：证书返回的具体内容
 */

public class ZJBXCertResponseData{

    /**
     * Every field starts null, so a getter returns null for any part the response did not fill.
     */
    private String P12;             //打包证书
    private String encPrivateKey;   //加密私钥
    private String encPublicKey;    //加密公钥
    private String workKey;         //工作密钥
    private String signCert;        //签名证书
    private String encCert;         //加密证书


    /**
     * Path string with no comment of its own; like the other fields it stays null until its setter
     * runs.
     */
    private String certPath;

    public String getCertPath() {
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncPrivateKey() {
        return encPrivateKey;
    }

    public void setEncPrivateKey(String encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }

    public String getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(String encPublicKey) {
        this.encPublicKey = encPublicKey;
    }

    public String getP12() {
        return P12;
    }

    /**
     * The parameter is lower-case while the field is upper-case P12, so the assignment needs no
     * this qualifier.
     */
    public void setP12(String p12) {
        P12 = p12;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getWorkKey() {
        return workKey;
    }

    public void setWorkKey(String workKey) {
        this.workKey = workKey;
    }
}
