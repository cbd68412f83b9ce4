package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * 用户信息基类（请求）
 */
public class BaseMSInfo {
    //账号
    public String username;
    //密码
    public String pin;
    //秘钥长度
    public int algLength = 256;
    //sm2或者RSA
    public String keyType;
    //公司ID
    public String companyId;
    //密钥
    public String secretKey;
}
