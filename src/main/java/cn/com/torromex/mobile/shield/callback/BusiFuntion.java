/*
 * Abstract carrier of per-request strings (business, SDK, environment and image codes plus free
 * content), exposed through plain getters and setters, while subclasses must supply the signing
 * text, PIN and login id. Every field starts null until its setter runs.
 */
package cn.com.torromex.mobile.shield.callback;

public abstract class  BusiFuntion {
    private String busiCode;
    private String sdkCode;
    private String customContent;
    private String envCode;
    private String imgUid;
    private String envName;

    public String getEnvCode() {
        return envCode;
    }

    public void setEnvCode(String envCode) {
        this.envCode = envCode;
    }

    public String getImgUid() {
        return imgUid;
    }

    public void setImgUid(String imgUid) {
        this.imgUid = imgUid;
    }

    public void setBusiCode(String busiCode) {
        this.busiCode = busiCode;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public String getBusiCode() {
        return busiCode;
    }

    public String getSdkCode() {
        return sdkCode;
    }

    public String getCustomContent() {
        return customContent;
    }

    /**
     * Abstract, so each concrete subclass decides what text is returned for signing, and likewise
     * the PIN and login id below.
     */
    public abstract String getToSign();

    public abstract String getPin();

    public abstract String getLoginId();

    public String getEnvName() {
        return envName;
    }

    public void setEnvName(String envName) {
        this.envName = envName;
    }
}
