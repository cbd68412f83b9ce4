/*
 * Wraps an RSA certificate request as a business-data part, Data, and a signature part, SignV.
 * Both are inner non-static classes, so each instance needs an enclosing outer object, as in
 * outer.new Data().
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;

/**
 * 基于CUSSocket获取RSA证书业务类
 */
public class CUSSocketRequestRSACertData implements Serializable {

    public Data Data;
    public SignV SignV;
    public class SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }

    public  class  Data extends CertBusData {
        public String dn;
        public String pin;
    }
}
