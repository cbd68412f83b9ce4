/*
 * Pairs the data for an RSA decrypt request, the encrypted PIN and the ciphertext, with a SignV
 * block of algorithm, certificate and signature.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

public class SocketRequestRSADecryptData implements Serializable {
    public Data Data;
    public SignV SignV;


    /**
     * This is an inner non-static class, so create it through an outer instance, as in req.new
     * Data().
     */
    public class Data extends BaseData {

        /**
         * 加密的盐值+密码，Base64编码-sm2加密
         */
        public String pin;
        /**
         * 待解密数据
         */
        public String encData;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
