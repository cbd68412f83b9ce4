/*
 * Shared constants: relative service paths, common parameter names, and pairs of int message codes
 * and String bundle keys that RequestHandler dispatches on. The paths begin with a slash and name
 * no host, so callers must join them to a server base address. Each operation takes a tens digit,
 * with x1 for success and x2 for failure; registration uses 1 and 2 instead. For the registration
 * check, 61 means already registered and 62 not registered. The codes must stay distinct
 * compile-time constants, since they serve as case labels and a duplicate would not compile.
 */
package cn.com.torromex.mobile.shield.config;

/**
 * 静态类
 * 
 */
public class StaticContext {

	/******** url **********/
	/**
	 * 注册用户接口地址
	 */
	public static final String REGISTER_USER_URL = "/mobile-shield-service/api/mobileshield/registerUser";

	/**
	 * 查询用户是否已经注册接口地址
	 */
	public static final String USER_IS_REGISTED_URL = "/mobile-shield-service/api/mobileshield/isRegisted";

	/**
	 * 验证signature接口地址
	 */
	public static final String VERIFY_PKCS7_URL = "/signgw-service/api/signgw/verifyPkcs7";
	/**
	 * 验证signature接口地址
	 */
	public static final String NEW_VERIFY_PKCS7_URL = "/signgw-service/api/signature/verifyPkcs7";

	/**
	 * 申请证书接口地址
	 */
	@Deprecated
	public static final String APPLY_CERT_URL = "/mobile-shield-service/api/mobileshield/applyCert";
	/**
	 * 申请证书接口地址
	 */
	public static final String APPLY_CERT_URL_NEW = "/mobile-shield-service/api/mobileshield/newApplyCert";

	
	/**
	 * Unlike the other paths, this one sits under the appmanager-service prefix, so it must be
	 * joined to whichever base address hosts that service.
	 */
	public static final String FETCH_QRCODE_URL = "/appmanager-service/api/appManager/qrcode/getQRAttr";

	/**
	 * 获取授权码接口地址
	 */
	public static final String FETCH_MOBILD_SHIELD_CONFIG_URL = "/mobile-shield-service/api/mobileshield/fetchMobildShieldConfig";
	/******** 公共参数 **********/

	/**
	 * Signature参数名
	 */
	public static final String SIGNATURE = "signature";

	/**
	 * APP_ID参数名
	 */
	public static final String APPID = "app_id";

	/**
	 * A complete key=value pair rather than a bare parameter name, so it is meant to be matched or
	 * appended as one query fragment. No other constant here has this form.
	 */
	public static final String QR_CODE_SCCA_FLAG = "f=ca";

	/**
	 * 注册用户成功标识码
	 */
	public static final int REGISTER_USER_SUCCESS_CODE = 1;

	/**
	 * 注册用户成功响应内容标识
	 */
	public static final String REGISTER_USER_SUCCESS_KEY = "REGISTER_SUCCESS";

	/**
	 * 注册用户失败标识码
	 */
	public static final int REGISTER_USER_ERROR_CODE = 2;

	/**
	 * 注册用户失败响应内容标识
	 */
	public static final String REGISTER_USER_ERROR_KEY = "REGISTER_ERROR";

	/**
	 * 验证pkcs7成功标识码
	 */
	public static final int VERIFY_PKCS7_SUCCESS_CODE = 11;

	/**
	 * 验证pkcs7成功响应内容标识
	 */
	public static final String VERIFY_PKCS7_SUCCESS_KEY = "VERIFY_PKCS7_SUCCESS";

	/**
	 * 验证pkcs7失败标识码
	 */
	public static final int VERIFY_PKCS7_ERROR_CODE = 12;

	/**
	 * 验证pkcs7失败响应内容标识
	 */
	public static final String VERIFY_PKCS7_ERROR_KEY = "VERIFY_PKCS7_ERROR";

	/**
	 * 申请证书成功标识码
	 */
	public static final int APPLY_CERT_SUCCESS_CODE = 31;

	/**
	 * 申请证书成功响应内容标识
	 */
	public static final String APPLY_CERT_SUCCESS_KEY = "APPLY_CERT_SUCCESS";

	/**
	 * 申请证书失败标识码
	 */
	public static final int APPLY_CERT_ERROR_CODE = 32;

	/**
	 * 申请证书失败响应内容标识
	 */
	public static final String APPLY_CERT_ERROR_KEY = "APPLY_CERT_ERROR";

	/**
	 * 获取二维码成功标识码
	 */
	public static final int FETCH_QRCODE_SUCCESS_CODE = 41;

	/**
	 * 获取二维码响应内容标识
	 */
	public static final String FETCH_QRCODE_SUCCESS_KEY = "FETCH_QRCODE_SUCCESS";

	/**
	 * 获取二维码失败标识码
	 */
	public static final int FETCH_QRCODE_ERROR_CODE = 42;

	/**
	 * 获取二维码响应内容标识
	 */
	public static final String FETCH_QRCODE_ERROR_KEY = "FETCH_QRCODE_ERROR";

	/**
	 * 推送确认数据成功标识码
	 */
	public static final int PUSH_CONFIRM_DATA_SUCCESS_CODE = 51;

	/**
	 * 推送确认数据成功响应内容标识
	 */
	public static final String PUSH_CONFIRM_DATA_SUCCESS_KEY = "PUSH_CONFIRM_DATA_SUCCESS";

	/**
	 * 推送确认数据失败标识码
	 */
	public static final int PUSH_CONFIRM_DATA_ERROR_CODE = 52;

	/**
	 * 推送确认数据失败响应内容标识
	 */
	public static final String PUSH_CONFIRM_DATA_ERROR_KEY = "PUSH_CONFIRM_DATA_ERROR";

	/**
	 * 用户已注册标识码
	 */
	public static final int USER_REGISTED_CODE = 61;

	/**
	 * 用户已注册响应内容标识
	 */
	public static final String USER_REGISTED_DATA_KEY = "USER_REGISTED";

	/**
	 * 用户未注册标识码
	 */
	public static final int USER_UNREGISTED_CODE = 62;

	/**
	 * 用户未注册响应内容标识
	 */
	public static final String USER_UNREGISTED_DATA_KEY = "USER_UNREGISTED";

	/**
	 * 获取授权码成功标识码
	 */
	public static final int GET_MOBILE_CONFIG_SUCCESS_CODE = 21;

	/**
	 * 获取授权码成功响应内容标识
	 */
	public static final String GET_MOBILE_CONFIG_SUCCESS_KEY = "GET_MOBILE_CONFIG_SUCCESS";

	/**
	 * 获取授权码失败标识码
	 */
	public static final int GET_MOBILE_CONFIG_ERROR_CODE = 22;

	/**
	 * 获取授权码失败响应内容标识
	 */
	public static final String GET_MOBILE_CONFIG_ERROR_KEY = "GET_MOBILE_CONFIG_ERROR";
}
