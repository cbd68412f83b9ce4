package com.fenvedor.aenterprise2.recorder.utils;

import android.util.Log;

public class LogUtils {
    private final static String LOG_TAG = "SccaRecorder";
    private final static boolean USE_LOG = true;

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

    public static void error(String msg, Throwable t) {
        Log.e(LOG_TAG, msg, t);
    }

    public static void error(String msg) {
        error(msg, null);
    }

}
