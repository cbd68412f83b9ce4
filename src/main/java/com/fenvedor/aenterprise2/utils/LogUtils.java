package com.fenvedor.aenterprise2.utils;

import android.util.Log;

public class LogUtils {
    private final static String LOG_TAG = "Proof";
    private final static Boolean USE_LOG = Boolean.TRUE;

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
