/*
 * Carries a certificate request built from a Base64 P10, together with a UserInfoForP10Data
 * holding the subject's name, country and other details. A SignV signature block goes with them.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 家庭版数字证书申请所使用业务类
 */
public class SocketRequestSM2GenCertWithP10InfoData implements Serializable {
    public Data Data;
    public SignV SignV;

    public class Data extends BaseData {

        /**
         * P10通过codeBase64加密
         */
        public String p10;
        /**
         * This stays null unless set, and the required fields marked in UserInfoForP10Data are not
         * checked here.
         */
        public UserInfoForP10Data certData;
    }


    public class  SignV{
        public String signAlgorithm;
        public String cert;
        public String signature;
    }
}
