package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 更新系统业务状态请求值对象
 */
public class UpdateBusStatusRequest extends BaseRequestData {

    /**
     * 环境序列号
     */
    String envSn;

    /**
     * 扩展1
     *  01：正常
     *  11：出证已提交
     *  12：出证成功
     *  13：出证失败
     *  14：出证取消
     *  15：作废（暂不用）
     *  16：无效
     */
    String Ext1;

    /**
     * 扩展2
     */
    String Ext2;

    /**
     * 扩展3
     */
    String Ext3;

    /**
     * 构造
     */
    public UpdateBusStatusRequest() {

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
     * 获取扩展1
     *
     * @return 扩展1
     */
    public String getExt1() {
        return Ext1;
    }

    /**
     * 获取扩展2
     *
     * @return 扩展2
     */
    public String getExt2() {
        return Ext2;
    }

    /**
     * 获取扩展3
     *
     * @return 扩展3
     */
    public String getExt3() {
        return Ext3;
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
     * 设置扩展1
     *
     * @param ext1 扩展1
     */
    public void setExt1(String ext1) {
        Ext1 = ext1;
    }

    /**
     * 设置扩展2
     *
     * @param ext2 扩展2
     */
    public void setExt2(String ext2) {
        Ext2 = ext2;
    }

    /**
     * 设置扩展3
     *
     * @param ext3 扩展3
     */
    public void setExt3(String ext3) {
        Ext3 = ext3;
    }
}
