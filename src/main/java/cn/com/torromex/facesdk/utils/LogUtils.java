/*
 * Sends debug, info and warning messages to the Android log under one shared tag.
 */
package cn.com.torromex.facesdk.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Setting this to false makes all three methods drop their messages.
     */
    private static final Boolean USE_LOG = true;
    private static final String LOG_TAG = "SCCA_FACE_SDK";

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
}
