/*
 * Contact details and a public key, held in a non-static inner Info class.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class InfoBaseDataBean implements Serializable{
	public Info info;
	
	public class Info {
		public String comname;
		public String email;
		public String phone;
		public String publicKey;
	}
}
