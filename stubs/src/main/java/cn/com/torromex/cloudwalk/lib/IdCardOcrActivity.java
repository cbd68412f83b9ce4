// Stand-in for the maker's ID-card capture screen (cn.com.torromex.cloudwalk.lib.IdCardOcrActivity): the camera
// frame (stubs.camera.Camera) is the card photo, saved as idcard_front.jpg / idcard_back.jpg (ocr_flag 1 / 0) and
// returned under FILEPATH_KEY. No frame: no path, which the app reports as no picture.
package cn.com.torromex.cloudwalk.lib;

import android.app.Activity;
import android.os.Bundle;

import stubs.camera.Camera;

public class IdCardOcrActivity extends Activity {
    public static final String FILEPATH_KEY = "idCardFilePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Camera.capture(this, FILEPATH_KEY, getIntent().getIntExtra("ocr_flag", 1) == 1 ? "idcard_front.jpg" : "idcard_back.jpg");
    }
}
