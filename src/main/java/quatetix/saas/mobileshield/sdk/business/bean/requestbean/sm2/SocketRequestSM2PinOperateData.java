/*
 * Has the same shape as the RSA PIN request: a PinOperateData with the current and new PIN, and a
 * SignV block with algorithm, certificate and signature.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

public class SocketRequestSM2PinOperateData implements Serializable {
    public SignV SignV;
    public PinOperateData Data;



    public class PinOperateData extends BaseData {
        /**
         * base64编码-sm2加密
         */
        public String pin;
        /**
         * 重置后的pin
         */
        public String newPin;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
