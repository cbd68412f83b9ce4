/*
 * Describes an SM2 certificate application. Data carries the subject DN string and the encrypted
 * PIN, while SignV carries the signature algorithm, certificate and signature.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 证书申请
 */
public class SocketRequestSM2GenCertData implements Serializable {
    public Data Data;
    public SignV SignV;


    /**
     * dn is one plain string, and nothing here parses or checks its parts.
     */
    public class Data extends BaseData {

        /**
         * 证书元素DN串。例如“CN=UKEY,O=UNITEDRSA,C=CN”：证书持有者，UNITEDRSA以美国 CN：公共名称 OU：单位名称 O：机构名称 L：地理位置 S：州或省份 C：国家名称如果是”大章”证书（企业证书
         */
        public String dn;
        /**
         * 加密的盐值+密码，Base64编码-sm2加密
         */
        public String pin;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
