// Stand-in for the CloudWalk face SDK's screen builder (cn.cloudwalk.libproject.Bulider): as there, a holder of
// static settings the screens read. The stand-in screens (LiveActivity) recognise nothing, so the detection settings
// (actions, level, time, anti-spoof, result page, file path) are taken and not used.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.FrontLiveCallback;

import java.util.ArrayList;

public class Bulider {
    public static String licence;
    public static String baseUrl;
    static FrontLiveCallback frontLiveCallback;
    static Activity screen;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        frontLiveCallback = callback;
        return this;
    }

    public Bulider isFrontHack(boolean frontHack) {
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        return this;
    }

    public Bulider setLives(ArrayList<Integer> lives, int count, boolean random, boolean order, int level) {
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        return this;
    }

    public void startActivity(Activity activity, Class<?> screenClass) {
        activity.startActivity(new Intent(activity, screenClass));
    }

    /** The app's verdict on what the screen reported: the screen closes. */
    public void setFaceResult(Context context, int result, double score, String message, String extra) {
        if (screen != null) screen.finish();
    }
}
