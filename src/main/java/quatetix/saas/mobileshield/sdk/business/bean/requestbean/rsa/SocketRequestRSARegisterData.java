/*
 * Carries a device registration request as a single Data part holding a DN and an encrypted PIN.
 * Unlike the other request classes, it has no SignV block.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 设备注册接口
 */
public class SocketRequestRSARegisterData implements Serializable {
    public Data Data;

    public class Data extends BaseData {

        /**
         * 证书DN串
         */
        public String dn;
        /**
         * 加密的盐值+密码，Base64编码-sm2加密
         */
        public String pin;

    }
}
