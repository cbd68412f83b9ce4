package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 上传数字证书私钥请求值对象
 */
public class UploadKeyRequest extends BaseRequestData {

    /**
     * 环境序列号
     */
    private String envSn;
    /**
     * 环境序列号签名
     */
    private String envSnCode;

    /**
     * 构造
     */
    public UploadKeyRequest() {

    }

    /**
     * 获取环境序列号
     *
     * @return 环境序列号
     */
    public String getEnvSn() {
        return envSn;
    }

    /**
     * 获取环境序列号签名
     *
     * @return 环境序列号签名
     */
    public String getEnvSnCode() {
        return envSnCode;
    }

    /**
     * 设置环境序列号
     *
     * @param envSn 环境序列号
     */
    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    /**
     * 设置环境序列号签名
     *
     * @param envSnCode 环境序列号签名
     */
    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }
}
