/*
 * Certificate-list request that adds one mutable field, the environment serial number, to
 * BaseRequestData; the field stays null until setEnvSn is called.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 获取用户证书列表信息请求值对象
 */
public class ObtainCertRequest extends BaseRequestData {

    /**
     * 环境序列号
     */
    private String envSn;

    /**
     * 构造
     */
    public ObtainCertRequest() {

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
     * 设置环境序列号
     *
     * @param envSn 环境序列号
     */
    public void setEnvSn(String envSn) {
        // No check is made, so null or empty values are stored as given.
        this.envSn = envSn;
    }
}
