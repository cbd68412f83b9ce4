/*
 * Pairs the response payload in Data with SignV, which holds a signature algorithm and a
 * signature.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.response;

public class BXCACertResponseForm {

    public static class BXCASignV {
        public String signAlgorithm;
        public String signature;
    }

    public BXCACertResponseStr Data;
    public BXCASignV SignV;

}
