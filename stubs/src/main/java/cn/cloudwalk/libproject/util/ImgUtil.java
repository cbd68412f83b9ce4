// Stand-in for the CloudWalk face SDK's image helpers (cn.cloudwalk.libproject.util.ImgUtil): Android's own
// Bitmap encoding and decoding.
package cn.cloudwalk.libproject.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImgUtil {
    public static byte[] bitmapToByte(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** null when the file is missing or no picture. */
    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
