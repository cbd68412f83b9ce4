/*
 * Describes a device certificate update. UpdateCertBaseData holds the current DN and the encrypted
 * PIN, while SignV holds the signature block, and unlike its siblings the outer class does not
 * implement Serializable.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 设备证书更新
 */
public class SocketRequestSM2UpdateCertData {
    public UpdateCertBaseData Data;
    public SignV SignV;

    public class UpdateCertBaseData extends BaseData {

        /**
         * 当前证书DN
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
