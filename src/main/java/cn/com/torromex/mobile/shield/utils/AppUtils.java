/*
 * Builds an X.500-style name string; for example, idCard 123 gives O=SCCA,CN=123,C=CN.
 */
package cn.com.torromex.mobile.shield.utils;

public class AppUtils {
	public static String getDn(String idCard){
		StringBuffer result = new StringBuffer();
		result.append("O=SCCA,");
		result.append("CN=");
		// A null idCard is appended as the text null.
		result.append(idCard);
		result.append(",");
		result.append("C=CN");
		return result.toString();
		
	}
}
