/*
 * Extends BaseRequestData with ten public string fields for a certificate request; callers assign
 * them directly, and any field left unset stays null.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class SXCACertRequestData extends BaseRequestData {
      public String commonName;
      public String notBefore;
      public String algorithm;
      public String organizationName;
      public String random;
      public String countryName;
      public String requestID;
      public String businessCode;
      public String certType;
      public String notAfter;
}
