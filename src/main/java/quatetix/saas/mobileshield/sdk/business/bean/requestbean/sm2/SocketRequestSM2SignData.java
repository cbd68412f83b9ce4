/*
 * Pairs the data for an SM2 signing request, a Base64 hash, a PIN and the encrypted q1 value, with
 * a SignV block.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 使用SM2签名
 */
public class SocketRequestSM2SignData implements Serializable {
    public SignBaseData Data;
    public SignV SignV;


    /**
     * Differs from the RSA SignBaseData only by the q1 field.
     */
    public class SignBaseData extends BaseData {
        /**
         * 原文Hash摘要，Base64编码
         */
        public String e;
        public String pin;

        /**
         * 保护关键字的pbe提取密钥m（制证之后存于手机方），
         * base64编码-sm2加密
         */
        public String q1;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
