package cn.com.torromex.mobile.shield.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * 请求签名工具类
 */
public class HMACUtils {

	/**
	 * HmacSHA1签名
	 * 
	 * @param key
	 *            签名秘钥(appSecret)
	 * @param data
	 *            签名原文
	 * @return 小写十六进制签名值
	 */
	public static String hMacSHA1(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Hex.toHexString(mac.doFinal(data.getBytes("UTF-8")));
	}
}
