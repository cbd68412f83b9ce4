package quatetix.saas.mobileshield.sdk.cert.zjbx.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;

/**
 * 证书管理通用回调接口
 */
public interface IZJBXCertBaseListener extends ICertBaseListener {
    /**
     * 调用成功回调函数
     */
    void onReqSuccess(ZJBXCertResponseData responseData);

    /**
     * 调用失败回调函数
     */
    void onReqError(CertResponse errorData);
}
