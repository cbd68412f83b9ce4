package cn.com.torromex.facesdk.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活体检测所需权限检查：相机，以及保存检测图片的存储权限
 */
public class PermissionCheck {
    private static final int REQUEST_CODE = 0x30;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 权限都已授予时返回true，否则向用户申请缺少的权限并返回false，申请结果交给listener
     */
    public boolean checkPermission(Activity activity, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ((PermissionAwareActivity) activity).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE, listener);
        return false;
    }
}
