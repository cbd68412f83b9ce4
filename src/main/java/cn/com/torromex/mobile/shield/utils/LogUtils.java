/*
 * Sends debug, info, warning and error messages to the Android log under one fixed tag, each gated
 * by a single switch.
 */
package cn.com.torromex.mobile.shield.utils;

import android.util.Log;

public class LogUtils {
	
	/**
	 * Every method checks this constant, so setting it false silences all logging.
	 */
	private static final boolean USE_LOG = true;
	private static final String LOG_TAG = "SCCA_MOBILE_SHIELD";
	
	public static void debug(String logMsg){
		if(USE_LOG){
			Log.d(LOG_TAG, logMsg);
		}
	}
	
	public static void info(String logMsg){
		if(USE_LOG){
			Log.i(LOG_TAG, logMsg);
		}
	}
	
	public static void warn(String logMsg){
		if(USE_LOG){
			Log.w(LOG_TAG, logMsg);
		}
	}
	
	public static void error(String logMsg, Throwable t){
		if(USE_LOG){
			Log.e(LOG_TAG, logMsg, t);
		}
	}
	
}
