/*
 * Builds JSON command requests for a remote service, posts them with ParsedHttpTask and passes
 * each result to a caller's listener through a small Handler subclass made for that call. Each
 * request method checks its arguments and fills a RequestInfo with the shared appId, secretKey and
 * companyId plus a device id looked up from the login id. It then sets a command name, serializes
 * the request with Gson and posts it to postUrl with the current headers. The handler sends
 * message code 100 to the listener's success callback, with the parsed bean where one is expected,
 * and 102 to its error callback. Argument errors reach the caller as exceptions before any task
 * starts.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.network.DirUtil;
import quatetix.saas.mobileshield.sdk.network.ParsedHttpTask;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

/**
 * Instances are mutable: secretKey and headers can change between calls, and each request reads
 * them when its body and task are built.
 */
public class PostModelimpl implements PostModel
{

	private final String					companyId;
	private final String					appId;
	private final Context					context;
	/**
	 * Fixed once the constructor picks a source. Every request posts to this address.
	 */
	private String							postUrl;
	private String							secretKey;
	/**
	 * The constructor overwrites this default with its argument, so after the three-argument
	 * constructor it is null until addHeader or setHeaders assigns a map.
	 */
	private Map<String, String>				headers	= new HashMap<String, String>();

	/**
	 * Delegates with a null header map, so requests carry no extra headers unless some are added
	 * later.
	 */
	public PostModelimpl(Context context, String companyId, String secretKey) {
		this(context, companyId, secretKey, null);
	}

	public PostModelimpl(Context context, String companyId, String secretKey, Map<String, String> header) {
		this.context = context;
		this.companyId = companyId;
		this.secretKey = secretKey;
		// appId comes from DirUtil.getAppPackageName and is sent in every request body.
		this.appId = DirUtil.getAppPackageName(context);
		// AddressConfig.post_url wins when it is non-null. Otherwise the string resource is tried,
		// and the built-in default stays only when that lookup throws.
		String postUrl = AddressConfig.post_url;
		if (postUrl == null) {
			postUrl = "http://203.0.113.42:9080/MobileShield/mobileshield.do";
			try {
				// Resources.getString throws Resources.NotFoundException when the id has no value.
				// The catch below turns that into a fallback, not a constructor failure.
				postUrl = context.getResources().getString(R.string.post_url);
			} catch (Exception e) {
				// keep the default address
			}
		}
		this.postUrl = postUrl;
		// The caller's map is stored by reference, not copied, so later changes the caller makes
		// to it show up in later requests.
		this.headers = header;
	}

	/**
	 * Creates the map on first use, because the constructor may have left headers null. A repeated
	 * key replaces the earlier value.
	 */
	public void addHeader(String key, String value) {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		this.headers.put(key, value);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * Only requests built after this call carry the new key. Tasks already started keep the body
	 * they were given.
	 */
	public void updateSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Unlike the other request methods, this one declares its checked exceptions instead of hiding
	 * them through sneakyThrow.
	 */
	public void getInfo(String loginid, int algLength, String algType, IInfoListener listener) throws Exception {
		if (DirUtil.isBlank(companyId)
				|| DirUtil.isBlank(loginid)
				|| DirUtil.isBlank(algType)
				|| listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}
		// The match is exact and case-sensitive, so "rsa" or "sm2" is rejected. algLength is
		// checked only for RSA and is ignored for SM2.
		if (!"RSA".equals(algType)
				&& !"SM2".equals(algType)) {
			throw new Exception(" algType :" + algType + " does not support.");
		}
		if ("RSA".equals(algType)) {
			if (algLength != RSA_1024
					&& algLength != RSA_2048) {
				throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
			}
		}
		RequestInfo requestInfo = new RequestInfo();
		RequestInfo.Data data = requestInfo.new Data();
		data.appId = appId;
		data.secretKey = secretKey;
		data.loginid = loginid;
		data.companyId = companyId;
		data.udid = BusinessLocalPublicUtils.getId(context, loginid);
		// The type string carries the key size only for RSA: SM2 sends "SM2", while RSA with
		// algLength 2048 sends "RSA2048".
		if ("SM2".equals(algType)) {
			data.type = algType;
		} else {
			data.type = algType + algLength;
		}
		requestInfo.command = "getInfo";
		requestInfo.data = data;
		String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
		// The handler is built here on the calling thread. The no-argument Handler constructor
		// binds to that thread's Looper and fails on a thread without one, so callbacks run back
		// on the caller's thread.
		new ParsedHttpTask(context, "post", InfoBaseDataBean.class).setUrl(postUrl).setBody(body)
				.setHandler(new InfoHandler(context, listener)).setHeaders(headers)
				.start();
	}

	@Override
	public void canRegisterUser(String loginid, ILoginReturnListener listener) {
		// Checked exceptions thrown inside the try, plus any runtime failure while building the
		// request, are rethrown unchanged by sneakyThrow. Callers therefore see them even though
		// the interface method declares none.
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.companyId = companyId;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			requestInfo.command = "verifyUser";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			// The method never returns normally, but writing it as a throw lets the compiler treat
			// this branch as ending the method.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void changePassword(String loginid, String oldPwd, String passwd, ISecretKeyListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(oldPwd)
					|| DirUtil.isBlank(passwd)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			data.loginid = loginid;
			data.oldPwd = oldPwd;
			data.passwd = passwd;
			requestInfo.command = "changePass";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", SecretKeyReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new SecretKeyHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void deleteKey(final String loginid, int algLength, final String algType, final ILoginReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(algType)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
				throw new Exception(" algType :" + algType + " does not support.");
			}
			if ("RSA".equals(algType)) {
				if (algLength != RSA_1024 && algLength != RSA_2048) {
					throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
				}
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.companyId = companyId;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			// Key size used to find the local cache entry: 256 for SM2, whatever algLength was
			// passed, or the checked 1024 or 2048 for RSA. SM2 with algLength 0 still clears the
			// 256 entry.
			final int bits;
			if ("SM2".equals(algType)) {
				bits = 256;
				data.type = algType;
			} else {
				bits = algLength;
				data.type = algType + algLength;
			}
			requestInfo.command = "delKey";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			// Wraps the caller's listener so the local cache is cleared only after the server
			// reports success. Errors pass straight through.
			ILoginReturnListener mListener = new ILoginReturnListener() {

				@Override
				public void onSuccess() {
					// Clearing runs before the caller is told of success, so the caller's
					// onSuccess already sees the cache emptied.
					DirUtil.clearCache(context, loginid, algType, bits);
					listener.onSuccess();
				}

				@Override
				public void onError(String error) {
					listener.onError(error);
				}
			};
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, mListener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void getCert(String loginid, int algLength, String algType, ICertInfoReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(algType)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
				throw new Exception(" algType :" + algType + " does not support.");
			}
			if ("RSA".equals(algType)) {
				if (algLength != RSA_1024 && algLength != RSA_2048) {
					throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
				}
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.companyId = companyId;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			if ("SM2".equals(algType)) {
				data.type = algType;
			} else {
				data.type = algType + algLength;
			}

			requestInfo.command = "getCert";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", CertInfoDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new CertInfoHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void getCertInfo(String loginid, int algLength, String algType, ICertListReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(algType)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
				throw new Exception(" algType :" + algType + " does not support.");
			}
			if ("RSA".equals(algType)) {
				if (algLength != RSA_1024 && algLength != RSA_2048) {
					throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
				}
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			data.loginid = loginid;
			if ("SM2".equals(algType)) {
				data.type = algType;
			} else {
				data.type = algType + algLength;
			}
			requestInfo.command = "certinfo";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);

			new ParsedHttpTask(context, "post", CertBaseDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new CertListHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void getSecretKey1(String loginid, String mac, ISecretKeyListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(mac)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			data.loginid = loginid;
			data.passwd = mac;
			requestInfo.command = "getSecretKey";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", SecretKeyReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new SecretKeyHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void getSignInfoList(String loginid, ISignInfoListReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			requestInfo.command = "signinfo";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", SignInfoListDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new SignInfoHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void login(String loginid, String mac, ILoginReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(mac)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.passwd = mac;
			data.companyId = companyId;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			requestInfo.command = "login";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void recordCert(String loginid, int algLength, String algType, int certNumber, String encCert, String signCert, String encPrivate, ILoginReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(algType)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			if (!"RSA".equals(algType) && !"SM2".equals(algType)) {
				throw new Exception(" algType :" + algType + " does not support.");
			}
			if ("RSA".equals(algType)) {
				if (algLength != RSA_1024 && algLength != RSA_2048) {
					throw new Exception("algorithm length:" + algLength + " and algType:" + algType + " does not match.");
				}
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.loginid = loginid;
			data.companyId = companyId;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			if ("SM2".equals(algType)) {
				data.type = algType;
			} else {
				data.type = algType + algLength;
			}
			// Gson leaves out null fields unless serializeNulls is set, so a null certificate or
			// key is simply absent from the JSON instead of being sent as null.
			if (encCert != null) {
				data.encCert = encCert;
			}
			if (encPrivate != null) {
				data.encPrivate = encPrivate;
			}
			if (signCert != null) {
				data.signCert = signCert;
			}
			// certNumber travels as text in operType, for example 2 becomes "2".
			data.operType = String.valueOf(certNumber);
			requestInfo.command = "updateCert";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * This overload and the next take the same arguments and differ only in listener type. This
	 * one sends "register" and reports plain success.
	 */
	@Override
	public void register(String loginid, String passwd, String comname,
			String phone, String email, ILoginReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(passwd)
					|| DirUtil.isBlank(comname)
					|| DirUtil.isBlank(phone)
					|| DirUtil.isBlank(email)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			data.comname = comname;
			data.phone = phone;
			data.email = email;
			data.loginid = loginid;
			data.passwd = passwd;
			requestInfo.command = "register";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Sends "regSecretKey" instead of "register" and expects a SecretKeyReturnDataBean, so a
	 * successful reply gives the listener a secretKey1 value.
	 */
	@Override
	public void register(String loginid, String passwd, String comname,
			String phone, String email, ISecretKeyListener listener) {
		try {
			if (DirUtil.isBlank(companyId)
					|| DirUtil.isBlank(loginid)
					|| DirUtil.isBlank(passwd)
					|| DirUtil.isBlank(comname)
					|| DirUtil.isBlank(phone)
					|| DirUtil.isBlank(email)
					|| listener == null) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			RequestInfo.Data data = requestInfo.new Data();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, loginid);
			data.companyId = companyId;
			data.comname = comname;
			data.phone = phone;
			data.email = email;
			data.loginid = loginid;
			data.passwd = passwd;
			requestInfo.command = "regSecretKey";
			requestInfo.data = data;
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", SecretKeyReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new SecretKeyHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void register(BusRegisterBean data, ILoginReturnListener listener) {
		try {
			if (DirUtil.isBlank(companyId)) {
				throw new Exception("parameterIsEmptyOrNull");
			}
			RequestInfo requestInfo = new RequestInfo();
			data.appId = appId;
			data.secretKey = secretKey;
			data.udid = BusinessLocalPublicUtils.getId(context, data.getLoginid());
			data.companyId = companyId;
			requestInfo.data = data;
			requestInfo.command = "register";
			String body = new GsonBuilder().disableHtmlEscaping().create().toJson(requestInfo);
			new ParsedHttpTask(context, "post", LoginReturnDataBean.class).setUrl(postUrl).setBody(body)
					.setHandler(new LoginHandler(context, listener)).setHeaders(headers)
					.start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable unchanged, without declaring checked exceptions.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics erasure turns this cast into a no-op at runtime, so no ClassCastException can
		// occur. Callers infer T as RuntimeException, which keeps the compiler from demanding a
		// throws clause.
		throw (T) thrown;
	}

	/**
	 * Used by calls whose success carries no data. On code 100 msg.obj is ignored and only
	 * onSuccess runs.
	 */
	private static class LoginHandler extends Handler
	{
		private final WeakReference<Context>	contextRef;
		private final ILoginReturnListener		listener;

		LoginHandler(Context context, ILoginReturnListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			// The Context is held weakly so a pending request does not keep it alive. If it has
			// been collected when the reply arrives, the message is dropped and the listener is
			// never called.
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						listener.onSuccess();
						break;
					case 102:
						// On code 102, msg.obj is cast to String and passed on as the error text.
						// Codes other than 100 and 102 are ignored.
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Turns a successful reply into the secretKey1 string from SecretKeyReturnDataBean.
	 */
	private static class SecretKeyHandler extends Handler
	{
		private final WeakReference<Context>	contextRef;
		private final ISecretKeyListener		listener;

		SecretKeyHandler(Context context, ISecretKeyListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						SecretKeyReturnDataBean data = null;
						try {
							// A payload of another type throws ClassCastException here, which is
							// swallowed. Both that case and a null payload fall through to the
							// fixed error code below, not to onSuccess.
							data = (SecretKeyReturnDataBean) msg.obj;
						} catch (Exception e) {
						}
						if (data != null) {
							listener.onSuccess(data.secretKey1);
						} else {
							listener.onError("0X00520000");
						}
						break;
					case 102:
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Forwards the whole CertBaseDataBean from a certinfo reply. A missing or wrongly typed
	 * payload becomes the same fixed error code as in the other handlers.
	 */
	static class CertListHandler extends Handler
	{
		private final WeakReference<Context>	contextRef;
		private final ICertListReturnListener	listener;

		CertListHandler(Context context, ICertListReturnListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						CertBaseDataBean obj = null;
						try {
							obj = (CertBaseDataBean) msg.obj;
						} catch (Exception e) {
						}
						if (obj != null) {
							listener.onSuccess(obj);
						} else {
							listener.onError("0X00520000");
						}
						break;
					case 102:
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Forwards the CertInfoDataBean from a getCert reply, applying the same Context check and cast
	 * fallback as SecretKeyHandler.
	 */
	private static class CertInfoHandler extends Handler
	{
		private final WeakReference<Context>		contextRef;
		private final ICertInfoReturnListener	listener;

		CertInfoHandler(Context context, ICertInfoReturnListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						CertInfoDataBean obj = null;
						try {
							obj = (CertInfoDataBean) msg.obj;
						} catch (Exception e) {
						}
						if (obj != null) {
							listener.onSuccess(obj);

						} else {
							listener.onError("0X00520000");
						}
						break;
					case 102:
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Forwards the SignInfoListDataBean from a signinfo reply. A null or mismatched payload is
	 * reported through onError, not onSuccess.
	 */
	private static class SignInfoHandler extends Handler
	{
		private final WeakReference<Context>			contextRef;
		private final ISignInfoListReturnListener	listener;

		SignInfoHandler(Context context, ISignInfoListReturnListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						SignInfoListDataBean obj = null;
						try {
							obj = (SignInfoListDataBean) msg.obj;
						} catch (Exception e) {
						}
						if (obj != null) {
							listener.onSuccess(obj);
						} else {
							listener.onError("0X00520000");
						}
						break;
					case 102:
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Forwards the InfoBaseDataBean from a getInfo reply. Success and error cases are handled the
	 * same way as in the other data-carrying handlers.
	 */
	private static class InfoHandler extends Handler
	{
		private final WeakReference<Context>	contextRef;
		private final IInfoListener				listener;

		InfoHandler(Context context, IInfoListener listener) {
			this.contextRef = new WeakReference<Context>(context);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
					case 100:
						InfoBaseDataBean obj = null;
						try {
							obj = (InfoBaseDataBean) msg.obj;
						} catch (Exception e) {
						}
						if (obj != null) {
							listener.onSuccess(obj);
						} else {
							listener.onError("0X00520000");
						}
						break;
					case 102:
						listener.onError((String) msg.obj);
						break;
					default:
						break;
				}
			}
		}
	}
}
