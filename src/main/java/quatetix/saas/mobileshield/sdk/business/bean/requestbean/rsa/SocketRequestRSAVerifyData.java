/*
 * Pairs the data for an RSA signature check, the Base64 hash e and the signature data, with a
 * SignV block. Unlike the signing request, it sends no PIN.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 验签
 */
public class SocketRequestRSAVerifyData implements Serializable {
    public VerifyBaseData Data;
    public SignV SignV;


    public class VerifyBaseData extends BaseData {
        /**
         * 原文Hash摘要，Base64编码
         */
        public String e;
        /**
         * 待验签数据
         */
        public String signData;

    }

    public  class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
