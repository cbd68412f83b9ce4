/*
 * Identifying fields shared by request bodies, which the Data class in RequestInfo extends.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

public class RequestBaseData implements Serializable{
	public String appId;
	public String companyId;
	public String udid;
	public String secretKey;
}
