/*
 * A request pairs a command string with a data body typed as RequestBaseData.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

public class RequestInfo implements Serializable{
	public String command;
	/**
	 * Because this field is typed as the base class, it can hold an instance of the inner Data
	 * subclass, built as outer.new Data().
	 */
	public RequestBaseData data;
	
	public class Data extends RequestBaseData {
		/**
		 * 密钥长度
		 */
		public int algLength;
		/**用户名*/
		public String loginid;
		public String comname;
		public String email;
		public String phone;
		/**操作类型*/
		public String operType;
		/**签名证书*/
		public String signCert;
		/**加密证书*/
		public String encCert;
		/**加密私钥*/
		public String encPrivate;
		/**口令*/
		public String passwd;
		/**证书类型*/
		public String type;
		/**	修改密码时使用的旧口令	 */
		public String oldPwd;
	}
}
