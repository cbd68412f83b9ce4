package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

// 恢复证书
public class RecoverCertRequest extends BaseRequestData {
    // ca提供商
    public String caProvider;
    // 业务码
    public String bussinessCode;
    // 证书请求
    public String csr;
    // token
    public String token;
}
