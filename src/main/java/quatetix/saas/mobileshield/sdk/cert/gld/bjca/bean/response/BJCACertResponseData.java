package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response;

/**
 * 证书响应数据
 */
public class BJCACertResponseData {

    /**
     * 是否成功
     */
    private boolean success = false;
    /**
     * 错误编码
     */
    private String errorCode;
    /**
     * 无签名的信封数字证书（BASE64)
     */
    private String encCert;
    /**
     * 有签名的信封数字证书（BASE64）
     */
    private String signCert;
    /**
     * 信封数字证书私钥（BASE64）
     */
    private String privateKey;
    /**
     * 信封数字证书私钥保护口令
     */
    private String envSn;
    /**
     * 信封数字证书私钥保护口令签名
     */
    private String envSnCode;
    /**
     * 交易流水号
     */
    private String tradeSn;


    /**
     * 获取无签名的信封数字证书
     *
     * @return 无签名的信封数字证书
     */
    public String getEncCert() {
        return encCert;
    }

    /**
     * 获取信封数字证书私钥保护口令
     *
     * @return 信封数字证书私钥保护口令
     */
    public String getEnvSn() {
        return envSn;
    }

    /**
     * 获取信封数字证书私钥保护口令签名
     *
     * @return 信封数字证书私钥保护口令签名
     */
    public String getEnvSnCode() {
        return envSnCode;
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 获取信封数字证书私钥（BASE64）
     *
     * @return 信封数字证书私钥（BASE64）
     */
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * 获取有签名的信封数字证书
     *
     * @return 有签名的信封数字证书
     */
    public String getSignCert() {
        return signCert;
    }

    /**
     * 获取请求事务流水号
     *
     * @return 请求事务流水号
     */
    public String getTradeSn() {
        return tradeSn;
    }

    /**
     * 是否成功
     *
     * @return true为成功，false为错误
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * 设置无签名的信封数字证书
     *
     * @param encCert 无签名的信封数字证书
     */
    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    /**
     * 设置信封数字证书私钥保护口令
     *
     * @param envSn 信封数字证书私钥保护口令
     */
    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    /**
     * 设置信封数字证书私钥保护口令签名
     *
     * @param envSnCode 信封数字证书私钥保护口令签名
     */
    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

    /**
     * 设置错误码
     *
     * @param errorCode 错误码
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 设置信封数字证书私钥（BASE64）
     *
     * @param privateKey 信封数字证书私钥（BASE64）
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * 设置有签名的信封数字证书
     *
     * @param signCert 有签名的信封数字证书
     */
    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    /**
     * 设置是否成功
     *
     * @param success true为成功 反之false
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 设置请求事务流水号
     *
     * @param tradeSn 请求事务流水号
     */
    public void setTradeSn(String tradeSn) {
        this.tradeSn = tradeSn;
    }
}
