/*
 * Serializable envelope that pairs a certificate request payload in Data with a signature block in
 * SignV holding certificate, algorithm and signature strings.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import java.io.Serializable;

public class SXCABaseCertRequest implements Serializable {
    public SXCACertRequest Data;
    public CertRequestSignV SignV;

    /**
     * Non-static inner class, so each instance needs an enclosing SXCABaseCertRequest, and
     * serializing it also writes that outer object.
     */
    public class CertRequestSignV implements Serializable {
        public String cert;
        public String signAlgorithm;
        public String signature;
    }
}
