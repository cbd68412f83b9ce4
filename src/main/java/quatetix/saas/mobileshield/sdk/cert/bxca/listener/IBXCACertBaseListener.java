package quatetix.saas.mobileshield.sdk.cert.bxca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;

/**
 * BXCA证书基础监听器
 */
public interface IBXCACertBaseListener extends ICertBaseListener {

    /**
     * 请求成功回调方法
     */
    void onReqSuccess(BXCACertResponseData bxcaCertResponseData);

    /**
     * 请求失败回调方法
     */
    void onReqError(CertResponse certResponse);
}
