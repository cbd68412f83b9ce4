package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

// 更新证书
public class UpdateCertsRequest extends BaseRequestData {
    // ca提供商
    public String caProvider;

    // 业务码
    public String bussinessCode;

    // 业务码日期
    public String time;

    // 业务码业务号
    public String businessNo;

    // 证书请求
    public String csr;

    // token
    public String token;
}
