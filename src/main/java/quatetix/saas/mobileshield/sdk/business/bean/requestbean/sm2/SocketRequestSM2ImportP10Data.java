/*
 * Carries a request to import P10 data. Data holds the Base64 P10 and an encrypted PIN, while
 * SignV holds the signature block.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 导入P10数据业务类
 */
public class SocketRequestSM2ImportP10Data implements Serializable {
    public Data Data;
    public SignV SignV;


    /**
     * The P10 field here is upper-case, unlike p10 in SocketRequestSM2GenCertWithP10InfoData, so
     * the field names differ between the two classes.
     */
    public  class  Data extends BaseData {
        /**
         * P10通过codeBase64加密
         */
        public String P10;
        /**
         * base64编码-sm2加密
         */
        public String pin;
    }

    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
