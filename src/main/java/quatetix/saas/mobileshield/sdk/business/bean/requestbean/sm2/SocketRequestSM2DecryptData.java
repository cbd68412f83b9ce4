/*
 * Describes an SM2 decrypt request. Data holds the encrypted PIN, a single ciphertext with the
 * first CTR-mode ciphertext, and a list of BxCipherDecObj entries for batch decryption, while
 * SignV holds the signature block.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 使用SM2解密
 */
public class SocketRequestSM2DecryptData implements Serializable {
    public Data Data;
    public SignV SignV;


    /**
     * bxCipherDecObjs defaults to null unless a list is assigned, and each entry's seq identifies
     * it within the batch.
     */
    public class Data extends BaseData {
        /**
         * base64编码-sm2加密
         */
        public String pin;

        /**
         * CTR模式首次加密密文
         */
        public String firstCipher;
        /**
         * 待解密数据
         */
        public String cipherData;

        /**
         * 批量解密数据
         */
        public List<BxCipherDecObj> bxCipherDecObjs;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
