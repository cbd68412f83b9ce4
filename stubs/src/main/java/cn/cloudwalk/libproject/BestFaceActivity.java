// Stand-in for the CloudWalk face SDK's best-face screen (cn.cloudwalk.libproject.BestFaceActivity): the same
// screen as the LiveActivity stand-in; its photo (the face cut from the camera frame) is the best face.
package cn.cloudwalk.libproject;

public class BestFaceActivity extends LiveActivity {
}
