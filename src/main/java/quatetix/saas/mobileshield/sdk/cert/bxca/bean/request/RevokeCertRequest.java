package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

// 吊销证书
public class RevokeCertRequest extends BaseRequestData {

    // ca提供商
    public String caProvider;
    // 业务码
    public String bussinessCode;
    // 吊销原因
    public String reason;
    // token
    public String token;
}
