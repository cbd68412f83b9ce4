// Stand-in for the maker's bank-card capture screen (cn.com.torromex.cloudwalk.lib.BankCardOcrActivity): the
// camera frame (stubs.camera.Camera) is the card photo, saved as bankcard.jpg and returned under "bankCardFilePath".
// No frame: no path, which the app reports as no picture.
package cn.com.torromex.cloudwalk.lib;

import android.app.Activity;
import android.os.Bundle;

import stubs.camera.Camera;

public class BankCardOcrActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Camera.capture(this, "bankCardFilePath", "bankcard.jpg");
    }
}
