/*
 * Android Handler that turns a message's integer what code into one call on a single CallBack,
 * passing the string stored in the message bundle under the key paired with that code. Codes and
 * keys come from StaticContext, so the sender must fill the bundle with the same constants.
 */
package cn.com.torromex.mobile.shield.callback;

import static cn.com.torromex.mobile.shield.config.StaticContext.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class RequestHandler extends Handler {
	private CallBack callBack;

	/**
	 * The implicit no-argument super constructor binds this handler to the constructing thread's
	 * Looper, so it must be built on a thread that has one.
	 */
	public RequestHandler(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		// Codes with no case are ignored silently, and no callback runs.
		switch (msg.what) {
		case REGISTER_USER_SUCCESS_CODE:
			callBack.success(bundle.getString(REGISTER_USER_SUCCESS_KEY));
			break;
		case REGISTER_USER_ERROR_CODE:
			callBack.error((bundle.getString(REGISTER_USER_ERROR_KEY)));
			break;
		case VERIFY_PKCS7_SUCCESS_CODE:
			callBack.success(bundle.getString(VERIFY_PKCS7_SUCCESS_KEY));
			break;
		case VERIFY_PKCS7_ERROR_CODE:
			callBack.error(bundle.getString(VERIFY_PKCS7_ERROR_KEY));
			break;
		case APPLY_CERT_SUCCESS_CODE:
			callBack.success(bundle.getString(APPLY_CERT_SUCCESS_KEY));
			break;
		case APPLY_CERT_ERROR_CODE:
			callBack.error((bundle.getString(APPLY_CERT_ERROR_KEY)));
			break;
		case FETCH_QRCODE_SUCCESS_CODE:
			callBack.success(bundle.getString(FETCH_QRCODE_SUCCESS_KEY));
			break;
		case FETCH_QRCODE_ERROR_CODE:
			callBack.error((bundle.getString(FETCH_QRCODE_ERROR_KEY)));
			break;
		case PUSH_CONFIRM_DATA_SUCCESS_CODE:
			callBack.success(bundle.getString(PUSH_CONFIRM_DATA_SUCCESS_KEY));
			break;
		case PUSH_CONFIRM_DATA_ERROR_CODE:
			callBack.error((bundle.getString(PUSH_CONFIRM_DATA_ERROR_KEY)));
			break;
		// The registration check reports an already-registered user through error and an
		// unregistered one through success.
		case USER_REGISTED_CODE:
			callBack.error((bundle.getString(USER_REGISTED_DATA_KEY)));
			break;
		case USER_UNREGISTED_CODE:
			callBack.success(bundle.getString(USER_UNREGISTED_DATA_KEY));
			break;
		case GET_MOBILE_CONFIG_ERROR_CODE:
			callBack.error(bundle.getString(GET_MOBILE_CONFIG_ERROR_KEY));
			break;
		case GET_MOBILE_CONFIG_SUCCESS_CODE:
			callBack.success(bundle.getString(GET_MOBILE_CONFIG_SUCCESS_KEY));
			break;
		}
	}
}
