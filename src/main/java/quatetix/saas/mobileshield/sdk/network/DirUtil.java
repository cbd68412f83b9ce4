package quatetix.saas.mobileshield.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DirUtil {

    private static String getExternalStorageDir(){
        File externalStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalStorageDir = Environment.getExternalStorageDirectory();
        }

        return externalStorageDir != null ? externalStorageDir.getAbsolutePath() : null;
    }

    public static String getAppPackageName(Context context) {
        String packageName = "NoPackageName";
        if (context == null || context.getPackageName() == null) {
            return packageName;
        }

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pInfo != null ? pInfo.packageName : packageName;
    }

    public static synchronized void  clearCache(Context context,String dir1,String dir2,int version){
        String temp = getExternalStorageDir();
        if (temp == null) {
            return;
        }
        String path = temp + File.separator + "Android" + File.separator + "data" + File.separator + getAppPackageName(context);
        String base = path + File.separator + dir1 + File.separator + dir2 + version;
        deleteRecursively(base);
    }

    private static boolean deleteDirContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) return false;
        if (!dir.isDirectory()) return false;
        String[] tmp = dir.list();
        boolean deleted = false;
        for (int i = 0; i < tmp.length; i++) {
            File temp = null;
            if (path.endsWith(File.separator)) {
                temp = new File(path + tmp[i]);
            } else {
                temp = new File(path + File.separator + tmp[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteDirContents(path + "/" + tmp[i]);    //先删除文件夹里面的所有文件
                deleteRecursively(path + "/" + tmp[i]);    //再删除空文件夹
                deleted = true;
            }
        }
        return deleted;
    }

    private static void deleteRecursively(String pathName) {
        try {
            deleteDirContents(pathName);
            StringBuilder stringBuilder = new StringBuilder(pathName.toString());
            File file = new File(stringBuilder.toString());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
