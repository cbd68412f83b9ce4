// Stand-in for the CloudWalk face SDK's engine (cn.cloudwalk.CloudwalkSDK, native, from the vendor). It can't verify
// the vendor's licence (no vendor key here), so, as a licence server that can't be had, it refuses every licence:
// cwInit answers -1. No face model is loaded; the screens and OCR behind it work without it.
package cn.cloudwalk;

import android.content.Context;

public class CloudwalkSDK {
    public int cwInit(Context context, String licence) {
        return -1;
    }
}
