package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

/**
 * 注册账号的请求数据
 */
public class BusRegisterBean extends RequestBaseData {
	public String loginid;
	public String passwd;
	public String comname;
	public String phone;
	public String email;

	public String getLoginid() {
		return loginid;
	}
}
