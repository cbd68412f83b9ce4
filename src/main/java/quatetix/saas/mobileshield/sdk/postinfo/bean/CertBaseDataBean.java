/*
 * Certificate attributes, all plain strings, held in a nested Cert object.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class CertBaseDataBean implements Serializable{
	public Cert cert;
	
	/**
	 * Cert is a non-static inner class, so code that creates one needs an enclosing
	 * CertBaseDataBean.
	 */
	public class Cert{
		public String seriealNum;
		public String version;
		public String signAlg;
		public String hashAlg;
		public String country;
		public String user;
		public String from;
		public String to;
		public String pubKey;
		public String issuer;
	}
}
