/*
 * Pairs the data for an RSA signing request, a Base64 hash and a PIN, with a SignV block giving
 * algorithm, certificate and signature.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

public class SocketRequestRSASignData implements Serializable {

    public SignBaseData Data;
    public SignV SignV;


    public class SignBaseData extends BaseData {
        /**
         * 原文Hash摘要，Base64编码
         */
        public String e;
        public String pin;
    }

    public  class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
