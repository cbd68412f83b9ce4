package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * CA操作-证书操作参数（请求）
 */
public class CertRequest implements Serializable {
    /**
     * CertRequestSender leaves this null; the Gson built there omits null fields, so it is left
     * out of the sent JSON.
     */
    public String firstCipher;
    // 用户id
    public String userId;
    // 用户名
    public String username;
    // 用户PIN码（摘要）
    public String pin;
    // 密钥长度
    public int keyLen;
    // 密钥公私钥类型
    public String keyType;
    // 需要操作的证书命令
    public String command;
    // 若command=CertOperate的时候，再传下面参数
    public String certCommand;
    // 业务数据
    public BaseRequestData certData;
    // 唯一标识
    public String udid;
    // 手机品牌和系统版本
    public String phoneBrand;
    // 密钥
    public String secretKey;
    // 公司id
    public String companyId;
    // appId
    public String appId;
}
