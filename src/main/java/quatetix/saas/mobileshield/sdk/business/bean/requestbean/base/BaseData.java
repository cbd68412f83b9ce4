package quatetix.saas.mobileshield.sdk.business.bean.requestbean.base;

/**
 * 请求业务数据基类
 */

public class BaseData {
    /**
     * 接口命令字
     */
    public String command;
    /**
     * 用户的AppID
     */
    public String appId;
    /**
     * 用户的USERID
     */
    public String userId;
    /**
     * 请求客户端UDID
     */
    public String udid;
    /**
     * 请求客户端类型：
    0:iPhone
    1:Android
    2.windows
     */
    public String clientType;
    /**
     * 手机品牌及型号，默认空
     */
    public String phoneBrand;
    /**
     * 密钥类型
     */
    public String keyType;
    /**
     * 密钥长度
     */
    public int keyLen;
    /**
     * 用户手机注册名
     */
    public String username;
    /**
     * 请求序列号,用来匹配请求响应
     */
    public String seqNumber;
    /**
     * 用户标识
     * 加密的secretKey: userid+":"+random，用户敏感信息数据加密与解密key
     */
    public String secretKey;
    /**
     * 唯一标识
     */
    public String companyId;


}
