package quatetix.saas.mobileshield.sdk.cert.base.define;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

/**
 * CA操作（请求）
 */
public interface ICertRequestModel {

    /**
     * 更换用户信息
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void changeCertUserInfo(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 其他任务
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void doOtherThings(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 延期
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void delayCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 签发证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void generateCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 吊销证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void revokeCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 升级证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void updateCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 升级证书-使用P10
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void updateCertWithP10(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 换发证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void reissueCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 签发证书-使用P10
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void generateCertWithP10(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 冻结证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void freezeCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

    /**
     * 解冻证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     */
    void thawCert(BaseMSInfo userInfo, BaseRequestData certData, ICertBaseListener listener);

}
