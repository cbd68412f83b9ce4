/*
 * Holds the fields sent to renew a certificate; delayCertType starts as SIGN_CERT, so it names
 * that type unless a caller assigns another value.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 证书续期请求类
 */
public class DelayCertDateRequestData extends BaseRequestData {

    public String delayCertType = "SIGN_CERT";
    public String deadline;                     //续期计划日期
    public String cricle;                       //中心标识
    public String certType;                     //证书类型
    public String token;                        //登录授权凭证
}
