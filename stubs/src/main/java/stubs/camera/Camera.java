// Stand-in for the phone's camera, used by the face and card screen stand-ins: the frame it gives is the picture
// whose path the system property camera.frame names (a test sets it; the start example takes -Dcamera.frame=...).
// No property, or no picture there: no frame, as when the user leaves the screen.
package stubs.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cloudwalk.libproject.util.ImgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Camera {
    public static Bitmap take() {
        String path = System.getProperty("camera.frame");
        return path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /** A capture screen's end: the frame saved as JPEG under the screen's cache, its path returned under key. */
    public static void capture(Activity screen, String key, String fileName) {
        Intent data = new Intent();
        Bitmap frame = take();
        if (frame != null) {
            File file = new File(screen.getCacheDir(), fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(ImgUtil.bitmapToByte(frame, Bitmap.CompressFormat.JPEG, 90));
                data.putExtra(key, file.getPath());
            } catch (IOException e) {
                // not saved: no path
            }
        }
        screen.setResult(Activity.RESULT_OK, data);
        screen.finish();
    }
}
