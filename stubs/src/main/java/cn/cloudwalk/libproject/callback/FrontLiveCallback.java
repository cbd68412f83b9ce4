// Stand-in for the CloudWalk face SDK's liveness callback (cn.cloudwalk.libproject.callback.FrontLiveCallback):
// what the liveness and best-face screens report (frames as JPEG, their keys, the face photo, the verdict).
package cn.cloudwalk.libproject.callback;

public interface FrontLiveCallback {
    void onFrontLivessFinished(byte[] bestFrame, String bestFrameKey, byte[] nextFrame, String nextFrameKey,
                               byte[] photoFrame, boolean isFrontHackPreLive);
}
