package quatetix.saas.mobileshield.sdk.sxca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;

/**
 * 证书调用API基本返回listener
 */
public interface SXCACertBaseListener extends ICertBaseListener {
    /**
     * 进行证书操作失败的回调,返回加工后的错误信息
     *
     * @param response 加工好的服务端返回的错误信息
     */
    void onReqError(CertResponse response);

    /**
     * 进行证书操作成功的回调,返回加工后的SXCACertResponseStr数据类
     *
     * @param sxcaResponseStr 加工好的服务端返回的SXCACertResponseStr数据
     */
    void onReqSuccess(SXCACertResponseStr sxcaResponseStr);
}
