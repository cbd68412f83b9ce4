/*
 * Thin static wrappers over android.util.Log that tag every entry "ReactNative". The constant flag
 * below lets one switch silence all output.
 */
package cn.com.torromex.dun.sdk.rn;

import android.util.Log;

public class Logs {

    private final static String LOG_TAG = "ReactNative";


    /**
     * Currently true, so every guard below passes and every call is logged.
     */
    private final static boolean USE_LOG = true;


    public static void debug(String infoMsg) {
        if (USE_LOG)
            Log.d(LOG_TAG, infoMsg);
    }

    public static void info(String infoMsg) {
        if (USE_LOG)
            Log.i(LOG_TAG, infoMsg);
    }

    public static void warn(String infoMsg) {
        if (USE_LOG)
            Log.w(LOG_TAG, infoMsg);
    }

    public static void error(String infoMsg, Throwable throwable) {
        if (USE_LOG)
            Log.e(LOG_TAG, infoMsg, throwable);
    }

    /**
     * Delegates with a null throwable, so the entry is logged without a stack trace.
     */
    public static void error(String infoMsg) {
        if (USE_LOG)
            error(infoMsg, null);
    }
}
