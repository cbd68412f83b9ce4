/*
 * Pairs the payload in Data with the SignV signature fields; both start null.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

public class SXCACertResponseForm {


    public SXCACertResponseStr Data;
    public SXCASignV SignV;

    public static class SXCASignV {
        public String cert;
        public String signAlgorithm;
        public String signature;
    }
}
