/*
 * Adds nothing to BaseData, so a login reply carries only result, errCode and msg.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class LoginReturnDataBean extends BaseData{
	
}
