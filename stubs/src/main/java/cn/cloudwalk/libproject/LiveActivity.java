// Stand-in for the CloudWalk face SDK's liveness screen (cn.cloudwalk.libproject.LiveActivity): no face detection.
// The camera frame is the picture stubs.camera.Camera gives; the screen reports it through the FrontLiveCallback:
// best and next frame as JPEG, each keyed by its SHA-256, the face photo cut from the middle of the frame (where the
// screen's face outline is) and live = a frame came. No frame (no camera, or back pressed): not live, no frames.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.cloudwalk.libproject.util.ImgUtil;
import stubs.camera.Camera;

import java.security.MessageDigest;

public class LiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bulider.screen = this;
        Bitmap frame = Camera.take();
        if (frame == null) {
            onBackPressed();
            return;
        }
        int side = Math.min(frame.getWidth(), frame.getHeight());
        Bitmap face = Bitmap.createBitmap(frame, (frame.getWidth() - side) / 2, (frame.getHeight() - side) / 2, side, side);
        byte[] best = ImgUtil.bitmapToByte(frame, Bitmap.CompressFormat.JPEG, 90);
        byte[] next = ImgUtil.bitmapToByte(Camera.take(), Bitmap.CompressFormat.JPEG, 90);
        Bulider.frontLiveCallback.onFrontLivessFinished(best, key(best), next, key(next),
                ImgUtil.bitmapToByte(face, Bitmap.CompressFormat.JPEG, 90), true);
    }

    @Override
    public void onBackPressed() {
        Bulider.frontLiveCallback.onFrontLivessFinished(null, "", null, "", null, false);
    }

    private static String key(byte[] frame) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(frame)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
