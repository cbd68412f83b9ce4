/*
 * One signature record holding the result, sign time, signature string, client type and username,
 * all strings.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class SignInfoBaseDataBean implements Serializable{
	public String result;
	public String signtime;
	public String signstr;
	public String clientType; // 客户端类型
	public String username;
}
