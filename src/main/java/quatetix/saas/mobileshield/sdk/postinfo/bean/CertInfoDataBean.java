/*
 * Groups a signing certificate, an encryption certificate and an encrypted private key, all
 * strings, under one Info object.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class CertInfoDataBean implements Serializable{
	public Info info;
	
	public class Info{
		public String signCert;
		public String encCert;
		public String encPrivate;
	}
}
