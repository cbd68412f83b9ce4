package com.fenvedor.aenterprise2.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class SystemUtils {

    //屏幕宽度
    public static int getWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度
    public static int getHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    //设备标识
    public static String getUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
