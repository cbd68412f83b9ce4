/*
 * Envelope pairing the response Data with a SignV block holding the signature algorithm and
 * signature text.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response;

/**
 * <p>说明：证书返回的具体内容
 */

public class ZJBXCertResponseForm {

    public static class ZJBXSignV{
        public String signAlgorithm;
        public String signature;
    }

    public ZJBXCertResponseStr Data;
    public ZJBXSignV SignV;
}
