package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response;

/**
 * 证书响应模型
 */
public class BJCACertResponseForm {

    /**
     * 数据字符串模型
     */
    public BJCACertResponseStr Data;
    /**
     * 签名数据模型
     */
    public BJCASignV SignV;

    /**
     * 签名数据
     */
    public static class BJCASignV{
        /**
         * 签名算法
         */
        public String signAlgorithm;
        /**
         * 签名字符串
         */
        public String signature;
    }
}
