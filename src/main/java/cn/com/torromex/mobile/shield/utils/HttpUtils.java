/*
 * Sends signed form POST requests to a REST service and reports each outcome to a RequestHandler
 * as an Android Message. Every public method calls doPost synchronously. doPost URL-encodes the
 * key-sorted parameters into the body, signs their values with HMAC-SHA1 using the app key, and
 * folds the HTTP status and the JSON result_code into one HttpResult. The caller then picks a
 * success or error message code from StaticContext by whether that code is 200, and puts the
 * response text under a fixed key. canUserRegisterDun builds its own URL and parameters from an
 * AppConf and also reads a boolean body from the response.
 */
package cn.com.torromex.mobile.shield.utils;

import static cn.com.torromex.mobile.shield.config.StaticContext.*;

import android.os.Bundle;
import android.os.Message;

import cn.com.torromex.mobile.shield.callback.RequestHandler;
import cn.com.torromex.mobile.shield.domain.AppConf;
import cn.com.torromex.mobile.shield.domain.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP相关的HTTP请求工具类
 * 
 */
public class HttpUtils {

	/**
	 * Blocks on the network call, then sends exactly one message to the handler. It uses the
	 * success code only when doPost reports 200, which needs both HTTP 200 and result_code 0, and
	 * the error code otherwise. Either way, the response or error text goes under the matching
	 * Bundle key.
	 */
	public static void pushConfirmData(String apiUrl, TreeMap<String, String> params, 
			String appId, String appKey, RequestHandler handler){
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if(result.getHttpCode() == 200){
			msg.what = PUSH_CONFIRM_DATA_SUCCESS_CODE;
			data.putString("PUSH_CONFIRM_DATA_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}else{
			msg.what = PUSH_CONFIRM_DATA_ERROR_CODE;
			data.putString("PUSH_CONFIRM_DATA_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as pushConfirmData, using the QR-code message codes and keys.
	 */
	public static void fetchQrcodeMsg(String apiUrl, TreeMap<String, String> params, 
			String appId, String appKey, RequestHandler handler){
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if(result.getHttpCode() == 200){
			msg.what = FETCH_QRCODE_SUCCESS_CODE;
			data.putString("FETCH_QRCODE_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}else{
			msg.what = FETCH_QRCODE_ERROR_CODE;
			data.putString("FETCH_QRCODE_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public static void applyCert(String apiUrl, TreeMap<String, String> params, 
			String appId, String appKey, RequestHandler handler){
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if(result.getHttpCode() == 200){
			msg.what = APPLY_CERT_SUCCESS_CODE;
			data.putString("APPLY_CERT_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}else{
			msg.what = APPLY_CERT_ERROR_CODE;
			data.putString("APPLY_CERT_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	public static void applyMobileShiledConfig(String apiUrl, TreeMap<String, String> params, 
			String appId, String appKey, RequestHandler handler){
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if(result.getHttpCode() == 200){
			msg.what = GET_MOBILE_CONFIG_SUCCESS_CODE;
			data.putString("GET_MOBILE_CONFIG_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}else{
			msg.what = GET_MOBILE_CONFIG_ERROR_CODE;
			data.putString("GET_MOBILE_CONFIG_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as pushConfirmData, using the PKCS7 verification codes and keys; the error branch
	 * also covers a successful HTTP call whose result_code is not 0.
	 */
	public static void verifyPkcs7(String apiUrl, TreeMap<String, String> params, 
			String appId, String appKey, RequestHandler handler){
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if(result.getHttpCode() == 200){
			msg.what = VERIFY_PKCS7_SUCCESS_CODE;
			data.putString("VERIFY_PKCS7_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}else{
			msg.what = VERIFY_PKCS7_ERROR_CODE;
			data.putString("VERIFY_PKCS7_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 注册用户
	 * 
	 * @param apiUrl
	 *            REST API URL
	 * @param params
	 *            需要提交的参数
	 * @param appId
	 *            APP ID
	 * @param appKey
	 *            签名秘钥
	 */
	public static void registerUser(String apiUrl, TreeMap<String, String> params,
			String appId, String appKey, RequestHandler handler) {
		Message msg = new Message();
		Bundle data = new Bundle();
		HttpResult result = doPost(apiUrl, params, appId, appKey);
		if (result.getHttpCode() == 200) {
			msg.what = REGISTER_USER_SUCCESS_CODE;
			data.putString("REGISTER_SUCCESS", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			msg.what = REGISTER_USER_ERROR_CODE;
			data.putString("REGISTER_ERROR", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 查询用户是否注册盾
	 * @param loginId      登录名
	 * @param companyId    公司ID
	 * @param appConf      应用配置
	 * @param handler      回调处理
	 */
	public static void canUserRegisterDun(String loginId, String companyId, AppConf appConf,
			RequestHandler handler) {
		Message msg = new Message();
		Bundle data = new Bundle();
		// TreeMap keeps its keys sorted, so companyId is placed in the body and in the signed text
		// before loginId.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("loginId", loginId);
		params.put("companyId", companyId);
		// The service path is appended to the configured base URL, and the app secret serves as
		// the signing key.
		HttpResult result = doPost(
				appConf.getBaseUrl().concat("/mobile-shield-service/api/mobileshield/isRegisted"),
				params, appConf.getAppId(), appConf.getAppSecret());
		if (result.getHttpCode() != 200) {
			msg.what = USER_REGISTED_CODE;
			data.putString("USER_REGISTED", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
			return;
		}
		// is_registed stays false unless body parses as true, so a parse failure falls through to
		// the unregistered branch with isExp set.
		boolean is_registed = false;
		boolean isExp = false;
		try {
			JSONObject jsObj = new JSONObject(result.getData());
			// Throws JSONException when the response is not JSON or when body is missing or not a
			// boolean value.
			is_registed = jsObj.getBoolean("body");
		} catch (JSONException e) {
			LogUtils.error("解析接口响应数据失败(expected body is bool): "
					+ result.getData(), e);
			isExp = true;
		}
		if (is_registed) {
			msg.what = USER_REGISTED_CODE;
			data.putString("USER_REGISTED", result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			msg.what = USER_UNREGISTED_CODE;
			// After a parse failure, a fixed error text replaces the raw response.
			data.putString("USER_UNREGISTED",isExp?"解析接口数据出错":result.getData());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	

	/**
	 * 发送HTTP POST请求
	 * 
	 * @param apiUrl
	 *            REST API URL
	 * @param params
	 *            需要提交的参数
	 * @param appId
	 *            APP ID
	 * @param appKey
	 *            签名秘钥
	 */
	private static HttpResult doPost(String apiUrl, TreeMap<String, String> params,
			String appId, String appKey) {
		// Never throws to its caller: every exception, including a success body that is not JSON,
		// becomes code 500 with a message in the returned result.
		HttpResult result = new HttpResult();
		try {
			URL httpUrl = new URL(apiUrl);// 利用字符串生成URL
			HttpURLConnection httpUrlConnection;// HttpURLConnection对象
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			httpUrlConnection.setRequestMethod("POST");
			// The connect timeout is 8000 ms; the read timeout is 5 * 60 * 1000 = 300000 ms, which
			// is five minutes.
			httpUrlConnection.setConnectTimeout(8000);
			httpUrlConnection.setReadTimeout(5 * 60 * 1000);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("Connection", "keep-alive");
			httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBuffer postBody = new StringBuffer();
			StringBuffer signature = new StringBuffer();
			// With null params, the body and the signed text stay empty and no Content-Length
			// header is set.
			if(params != null){
				Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
				while (iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					LogUtils.debug("处理参数:" + entry.getKey() + "对应的值:["+ entry.getValue() + "]");
					// Keys are written unencoded and values are URL-encoded as UTF-8, while the
					// signed text joins only the raw values, in key order. Example: {loginId=a,
					// companyId=b} gives the body companyId=b&loginId=a and the signed text b&a.
					postBody.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"UTF-8")).append("&");
					signature.append(entry.getValue()).append("&");
				}
				// Drops the trailing '&' left by the loop.
				if (postBody.length() > 1) {
					postBody.deleteCharAt(postBody.length() - 1);
				}
				signature.deleteCharAt(signature.length() - 1);
				// Content-Length counts UTF-8 bytes rather than characters, matching the bytes
				// written below.
				httpUrlConnection.setRequestProperty("Content-Length",
						String.valueOf(postBody.toString().getBytes("UTF-8").length));
			}
			// 生成签名
			String hmacSha1Sign = HMACUtils.hMacSHA1(appKey, signature.toString());
			// The app ID and the HMAC-SHA1 signature of the joined values travel as request
			// headers, not in the body.
			httpUrlConnection.setRequestProperty("app_id", appId);
			httpUrlConnection.setRequestProperty("signature", hmacSha1Sign);
			LogUtils.debug("请求地址:" + apiUrl);
			LogUtils.debug("签名信息:" + hmacSha1Sign);
			LogUtils.debug("签名原文:" + signature.toString());
			LogUtils.debug("请求内容:" + postBody.toString());
			// setDoOutput must be true before getOutputStream is called, or HttpURLConnection
			// refuses to write a request body.
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			OutputStream outputStream_httpUrlConnection = httpUrlConnection.getOutputStream();
			outputStream_httpUrlConnection.write(postBody.toString().getBytes("UTF-8"));
			outputStream_httpUrlConnection.flush();// 清空缓存中的内容
			// getResponseCode completes the request and waits for the status line before either
			// branch reads a body.
			if (httpUrlConnection.getResponseCode() == 200) {
				LogUtils.debug("操作成功,处理返回数据");
				InputStream inputStream = httpUrlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();// 一次性读入缓存
				int bytecount = 1024;
				byte[] buffer = new byte[bytecount];// 循环从输入流中读取字节到容器中
				int i = -1;
				while ((i = inputStream.read(buffer)) != -1) {
					baos.write(buffer, 0, i); // 每次写入container容器中
				}
				inputStream.close();
				baos.close();
				// The bytes are decoded with the platform default charset.
				String resp_content = new String(baos.toByteArray());
				LogUtils.debug("返回数据：" + resp_content);
				JSONObject jsonObject = new JSONObject(resp_content);
				// HTTP 200 alone is not success: result_code must be 0, otherwise the same body is
				// reported under 500. A body without an integer result_code throws and ends in the
				// catch below.
				if (jsonObject.getInt("result_code") == 0) {
					result.setHttpCode(200);
					result.setData(resp_content);
				} else {
					result.setHttpCode(500);
					result.setData(resp_content);
				}
			} else {// 没有200，不正常的返回，包括404、500
				LogUtils.debug("请求失败!状态码:" + httpUrlConnection.getResponseCode());
				// For non-200 statuses, the body comes from the error stream and the real status
				// code is passed on unchanged.
				InputStream errorStream = httpUrlConnection.getErrorStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();// 一次性读入缓存
				int bytecount = 1024;
				byte[] buffer = new byte[bytecount];// 循环从输入流中读取字节到容器中
				int i = -1;
				while ((i = errorStream.read(buffer)) != -1) {
					baos.write(buffer, 0, i); // 每次写入container容器中
				}
				errorStream.close();
				baos.close();
				String resp_content = new String(baos.toByteArray());
				LogUtils.debug("非200返回数据：" + resp_content);
				result.setHttpCode(httpUrlConnection.getResponseCode());
				result.setData(resp_content);
			}
			return result;
		} catch (Exception e) {
			LogUtils.error("发起POST请求异常:" + e.getMessage(), e);
			// A timeout gets a fixed user-facing text; any other failure passes on the exception
			// message, which may be null.
			if (e instanceof SocketTimeoutException) {
				LogUtils.warn("网络超时");
				result.setHttpCode(500);
				result.setData("网络请求超时，请稍后再试!");
			} else {
				result.setHttpCode(500);
				result.setData(e.getMessage());
			}
		}
		return result;
	}

	private static void sortParams(TreeMap<String, String> params) {
		Iterator<Map.Entry<String, String>> illt = params.entrySet().iterator();
		while (illt.hasNext()) {
		}
	}
	
}
