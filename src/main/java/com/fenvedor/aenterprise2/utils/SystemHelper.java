package com.fenvedor.aenterprise2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemHelper {

    //如果已安装该apk则返回true，否则返回false

    /**
     * @param apkPackageName apk包名
     * @return 是否存在 true：是
     */
    public static boolean appIsExist(Context ctx,String apkPackageName) {
        if (!"".equals(apkPackageName.trim())) {
            List<PackageInfo> pkgList = null;
            pkgList = ctx.getPackageManager().getInstalledPackages(
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo pi : pkgList) {
                if (pi.packageName.equals(apkPackageName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    //置入前台
    public static void setTopApp(Context context) {
        if (!isRunningForeground(context)) {//判断App是否在前台运行
            //获取ActivityManager
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //获得当前运行的task(任务)
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(taskInfo.id, 0);
                    return;
                }
            }
        }
    }

    /**
     * 判断App是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

}
