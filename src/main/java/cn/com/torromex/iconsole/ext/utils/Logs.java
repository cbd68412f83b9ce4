/*
 * Thin wrapper over android.util.Log that sends every message under one fixed tag, gated by a
 * compile-time switch.
 */
package cn.com.torromex.iconsole.ext.utils;

import android.util.Log;

public class Logs {
	private static final boolean USE_LOG = true;
	private static final String LOG_TAG = "ReactNative";

	public static void debug(String msg) {
		if (USE_LOG) {
			Log.d(LOG_TAG, msg);
		}
	}

	public static void info(String msg) {
		if (USE_LOG) {
			Log.i(LOG_TAG, msg);
		}
	}

	public static void warn(String msg) {
		if (USE_LOG) {
			Log.w(LOG_TAG, msg);
		}
	}

	public static void error(String msg, Throwable throwable) {
		if (USE_LOG) {
			Log.e(LOG_TAG, msg, throwable);
		}
	}

	public static void error(String msg) {
		if (USE_LOG) {
			// Passes a null throwable, so only the message is logged.
			error(msg, null);
		}
	}
}
