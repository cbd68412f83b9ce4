/*
 * Holds a public-key certificate reply: error code and message, public key, and certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

/* 用于
* 获得 公钥 证书 的回复数据
* */
public class CUSCertResponseData {
    public String errorCode;
    public String errorMsg;
    public String publicKey;
    public String cert;


    public CUSCertResponseData() {
    }

}
