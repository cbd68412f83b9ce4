package com.fenvedor.aenterprise2.utils;

import android.content.Context;

import java.lang.reflect.Method;

//华为刘海屏
public class NotchScreenUtil {

    //是否有刘海
    public static boolean isHuaweiScreenHasGroove(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotch = util.getMethod("hasNotchInScreen");
            return (Boolean) hasNotch.invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    //刘海尺寸 [宽, 高]
    public static int[] getHuaweiNotchSize(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = util.getMethod("getNotchSize");
            return (int[]) getNotchSize.invoke(util);
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}
