// Stand-in for the CloudWalk face SDK's engine (cn.cloudwalk.CloudwalkSDK, native, from the vendor): cwInit checks
// the licence it is given (non-empty Base64) and answers 0 when it is usable; no face model is loaded.
package cn.cloudwalk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

public class CloudwalkSDK {
    public int cwInit(Context context, String licence) {
        try {
            return TextUtils.isEmpty(licence) || Base64.decode(licence, Base64.DEFAULT).length == 0 ? -1 : 0;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
