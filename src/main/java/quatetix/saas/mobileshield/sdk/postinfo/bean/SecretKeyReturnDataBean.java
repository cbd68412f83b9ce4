/*
 * BaseData's reply fields plus one extra secretKey1 string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class SecretKeyReturnDataBean extends BaseData{
	public String secretKey1;
}
