/*
 * Carries one entry of a batch decryption: a sequence number and Base64 ciphertext going in, with
 * plaintext or an error code filled in afterwards. SocketRequestSM2DecryptData holds a list of
 * these.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

public class BxCipherDecObj {
    /**
     * 序号
     */
    private int seq;
    /**
     * 待解密密文Base64编码
     */
    private String cipherData;

    /**
     * No check links plaintext and errorCode. Both start null, and either one may be set.
     */
    private String plaintext;

    private String errorCode;

    public String getCipherData() {
        return cipherData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public int getSeq() {
        return seq;
    }

    public void setCipherData(String cipherData) {
        this.cipherData = cipherData;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
