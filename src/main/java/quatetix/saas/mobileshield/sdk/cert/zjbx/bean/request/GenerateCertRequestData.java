package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * <p>
 * 证书申请请求类
 */

public class GenerateCertRequestData extends BaseRequestData {

    public String C;                //国别
    public String S;                //省份
    public String L;                //城市
    public String O;                //建制单位
    public String OU;               //部门
    public String CN;               //通用名称
    public String E;                //邮箱
    public String dn;               //DN
    public String cricle;           //中心
    public String ctMobile;         //身份证手机号
    public String ctCertificate;    //身份证号
    public String ctName;           //身份证姓名
    public String companyName;      //单位名称
    public String uniCode;          //统一社会信用代码
    public String certType;         //证书类型
    public int certValidityPeriod;  //证书有效期
    public String token;            //登录授权凭证
}
