package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

// 签发证书
public class GenerateCertRequest extends BaseRequestData {

    // 业务码
    public String businessNo;
    // token
    public String token;
    // 证书请求
    public String csr;
}
