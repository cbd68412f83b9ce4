// Stand-in for the CloudWalk face SDK's Base64 helper (cn.cloudwalk.libproject.util.Base64Util): Android's Base64;
// no data (a screen left without a face) gives null.
package cn.cloudwalk.libproject.util;

import android.util.Base64;

public class Base64Util {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }
}
