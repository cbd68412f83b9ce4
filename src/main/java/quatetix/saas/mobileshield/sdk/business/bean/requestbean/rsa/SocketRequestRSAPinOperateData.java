/*
 * Pairs a PinOperateData, holding the current PIN and the new PIN, with a SignV block of
 * algorithm, certificate and signature.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * PIN操作--修改PIN、解锁PIN业务类
 */
public class SocketRequestRSAPinOperateData implements Serializable {

    public SignV SignV;
    /**
     * This field is named Data although its type is PinOperateData, unlike the sibling request
     * classes.
     */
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

    public  class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
