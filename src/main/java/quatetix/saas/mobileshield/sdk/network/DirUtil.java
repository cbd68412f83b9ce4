/*
 * Deletes a per-user key cache directory on external storage and looks up the app's package name
 * for building that path. clearCache builds <external
 * storage>/Android/data/<package>/<user>/<algType><keyLength> and passes it to deleteRecursively.
 * deleteRecursively empties the tree through deleteDirContents and then removes the root, and the
 * two methods call each other to walk down subdirectories. Nothing is deleted when external
 * storage is not mounted.
 */
package quatetix.saas.mobileshield.sdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DirUtil {

    /**
     * Returns the absolute external storage path, or null unless the storage state is
     * MEDIA_MOUNTED, so every caller has to handle null.
     */
    private static String getExternalStorageDir(){
        File externalStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalStorageDir = Environment.getExternalStorageDirectory();
        }

        return externalStorageDir != null ? externalStorageDir.getAbsolutePath() : null;
    }

    /**
     * Falls back to "NoPackageName" when the context or its package name is null, or when the
     * package manager throws NameNotFoundException.
     */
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

    /**
     * algType and keyLength are joined with no separator, so algType "RSA" with keyLength 2048
     * targets the leaf folder "RSA2048" under the user folder; synchronized on the class so two
     * clears cannot interleave their deletes.
     */
    public static synchronized void  clearCache(Context context,String user,String algType,int keyLength){
        String storageDir = getExternalStorageDir();
        if (storageDir == null) {
            return;
        }
        String path = storageDir + File.separator + "Android" + File.separator + "data" + File.separator + getAppPackageName(context);
        String base = path + File.separator + user + File.separator + algType + keyLength;
        deleteRecursively(base);
    }

    /**
     * Deletes plain files directly and recurses into subdirectories; returns true only when at
     * least one subdirectory was found, and false for a missing path or a non-directory, so the
     * result says nothing about plain files.
     */
    private static boolean deleteDirContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) return false;
        if (!dir.isDirectory()) return false;
        String[] names = dir.list();
        boolean deleted = false;
        for (int i = 0; i < names.length; i++) {
            File child = null;
            // Avoids a doubled separator when the given path already ends with one.
            if (path.endsWith(File.separator)) {
                child = new File(path + names[i]);
            } else {
                child = new File(path + File.separator + names[i]);
            }
            if (child.isFile()) {
                child.delete();
            }
            if (child.isDirectory()) {
                deleteDirContents(path + "/" + names[i]);    //先删除文件夹里面的所有文件
                deleteRecursively(path + "/" + names[i]);    //再删除空文件夹
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Any exception is printed and swallowed, so the caller is not told when files remain;
     * File.delete on the root only succeeds once its contents are gone.
     */
    private static void deleteRecursively(String pathName) {
        try {
            deleteDirContents(pathName);
            File file = new File(pathName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
