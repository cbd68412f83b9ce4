/*
 * Holds the data of a certificate request response as six mutable string fields: a business code,
 * an encryption private key, and an encryption and a signing certificate, each with its serial
 * number. Every field has a plain getter and setter with no checks, so a field reads as null until
 * it is set.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.response;

/********************************************************
  * 请求证书响应数据
 ********************************************************/
public class BXCACertResponseData {

    // 业务码
    private String bussinessCode;

    // 加密私钥
    private String cryptPrivKey;

    // 加密证书
    private String encryptCert;

    // 加密证书序列号
    private String encryptCertSerial;

    // 签名证书
    private String signCert;

    // 签名证书序列号
    private String signCertSerial;

    /**
     * Returns the business code exactly as last set, or null if it was never set.
     */
    public String getBussinessCode() {
        return bussinessCode;
    }

    public String getCryptPrivKey() {
        return cryptPrivKey;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public String getEncryptCertSerial() {
        return encryptCertSerial;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getSignCertSerial() {
        return signCertSerial;
    }

    public void setBussinessCode(String bussinessCode) {
        this.bussinessCode = bussinessCode;
    }

    /**
     * Stores the encryption private key string as given, with no validation of its content.
     */
    public void setCryptPrivKey(String cryptPrivKey) {
        this.cryptPrivKey = cryptPrivKey;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public void setEncryptCertSerial(String encryptCertSerial) {
        this.encryptCertSerial = encryptCertSerial;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public void setSignCertSerial(String signCertSerial) {
        this.signCertSerial = signCertSerial;
    }
}
