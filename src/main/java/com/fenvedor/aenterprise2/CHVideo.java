/*
 * Exposes a React Native module named CHVideo. It launches the app's own activities for video
 * capture, audio capture and playback, and reports results to JavaScript through callbacks.
 * startVideo and startRecording store a success and error callback pair and start an activity for
 * result. onActivityResult, registered as a listener in the constructor, later matches the request
 * code and invokes the stored pair with the returned file path and a content URI built from it.
 * Video thumbnails are extracted on a background thread and written as JPEG files under the
 * proofFiles folder of external storage, which createSaveFile prepares.
 */
package com.fenvedor.aenterprise2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.imagepicker.ImagePickerProvider;
import com.fenvedor.aenterprise2.config.Config;
import com.fenvedor.aenterprise2.packageclass.CHPlayRecordingActivity;
import com.fenvedor.aenterprise2.packageclass.CHRecordingActivity;
import com.fenvedor.aenterprise2.packageclass.CHVideoActivity;
import com.fenvedor.aenterprise2.packageclass.VideoPlayerActivity;
import com.fenvedor.aenterprise2.utils.SystemUtils;
import com.fenvedor.aenterprise2.utils.TimeUtils;
import com.fenvedor.aenterprise2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.annotation.Nonnull;

public class CHVideo extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Success and error callbacks for the pending video capture. They are held from startVideo
     * until onActivityResult, so a second startVideo before the result arrives replaces the first
     * pair.
     */
    private Callback videoErrorCallBack;
    private Callback videoCallBack;

    /**
     * Same role as the video pair, but for the pending audio recording started by startRecording.
     */
    private Callback recordingErrorCallBack;
    private Callback recordingCallBack;

    public CHVideo(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // This registration is what routes the results of startActivityForResult back into
        // onActivityResult below.
        reactContext.addActivityEventListener(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return "CHVideo";
    }


    //创建文件夹
    @ReactMethod
    public void createSaveFile(Callback sucessBack, Callback errorBack){
        // This is the same directory that bitmap2File later writes thumbnails into.
        String path = Environment.getExternalStorageDirectory() + "/" + "proofFiles";
        File dirFile = new File(path);
        // Success is reported both when the folder already exists and when it is created here.
        // Only an IOException from createNewFile leads to the error callback.
        if(!dirFile.exists()){
            dirFile.mkdirs();
            try {
                dirFile.createNewFile();
                sucessBack.invoke("创建文件成功");
            } catch (IOException e) {
                errorBack.invoke("创建文件失败,请检查权限");
                e.printStackTrace();
            }
        }else{
            sucessBack.invoke("创建文件成功");
        }
    }
    //开始录像
    @ReactMethod
    public void startVideo(Callback callBack, Callback errorBack){

        Intent intent =new Intent(getCurrentActivity(), CHVideoActivity.class);
        intent.putExtra("name","12323");
        // The callbacks are stored after launching. onActivityResult tells this result apart from
        // a recording result by the request code Config.VIDEO_CODE.
        getCurrentActivity().startActivityForResult(intent, Config.VIDEO_CODE.intValue());
        this.videoCallBack = callBack;
        this.videoErrorCallBack = errorBack;
    }

    //开始录音
    @ReactMethod
    public void startRecording(Callback callBack, Callback errorBack){

        Intent intent = new Intent(getCurrentActivity(), CHRecordingActivity.class);
        // Request code Config.RECORDING_CODE sends the result to the recording branch of
        // onActivityResult.
        getCurrentActivity().startActivityForResult(intent, Config.RECORDING_CODE.intValue());
        this.recordingCallBack = callBack;
        this.recordingErrorCallBack = errorBack;
    }

    //播放录音
    @ReactMethod
    public  void startPlayRecording(String filePath){

        Intent intent = new Intent(getCurrentActivity(), CHPlayRecordingActivity.class);
        intent.putExtra("filePath",filePath);
        // Only starts the player activity; nothing is reported back to JavaScript.
        getCurrentActivity().startActivity(intent);
    }

    //播放视频
    @ReactMethod
    public  void playerVideo(String uri){

        Intent intent = new Intent(getCurrentActivity(), VideoPlayerActivity.class);
        intent.putExtra("filePath",uri);
        getCurrentActivity().startActivity(intent);
    }

    //获取视频第一帧图片
    @ReactMethod
    public void getVideoFirstImage(final String filePath, final Callback callBack, Callback errorBack){
        // Thumbnail extraction and JPEG encoding run off the calling thread, so both callbacks are
        // invoked from this worker thread.
        new Thread() {
            public void run() {
                // Requests a full-screen-kind thumbnail scaled to the current activity's width and
                // height as reported by SystemUtils.
                Bitmap bitmap = Utils.getVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND, SystemUtils.getWidth(getCurrentActivity()),
                        SystemUtils.getHeight(getCurrentActivity()));
                // A null bitmap and a failed file write both end in the same error message.
                String filesImagePath = bitmap == null ? null : bitmap2File(bitmap);
                System.out.println("dddddd");
                if (filesImagePath == null) {
                    errorBack.invoke("获取视频图片失败");
                    return;
                }
                callBack.invoke(filesImagePath);

            }
        }.start();

    }

    //bit保存为图片
    public String bitmap2File(Bitmap bitmap){
        //获取外部存储目录
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard, "proofFiles");
        // The file name is the SystemUtils device id followed by the TimeUtils timestamp and .jpg.
        // Between calls on one device, only the timestamp tells names apart, which is why an
        // existing file with the same name is deleted first.
        File firstImage = new File(file + "/" + SystemUtils.getUDID(getCurrentActivity().getBaseContext())+ TimeUtils.getTimeStamp()+".jpg");
        //判断该照片是否存在
        if(firstImage.exists()) {
            //存在的话就删除
            firstImage.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(firstImage);
            // Quality 100 is the highest JPEG setting. An IOException while opening or writing the
            // stream makes the method return null, which getVideoFirstImage treats as failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            return null;
        }
        return firstImage.getAbsolutePath();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results skip both branches, so neither stored callback pair fires.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Config.VIDEO_CODE.intValue()) {
                String filePath = data.getStringExtra("filePath");
                // A missing path or the literal marker CLOSE from the video activity is reported
                // as an error.
                if (filePath == null||filePath.equals("CLOSE")) {

                    videoErrorCallBack.invoke("没有获取视频路径");
                }else{
                    // The success callback receives two arguments: the raw filesystem path, and
                    // the content URI string made from it.
                    Uri uri = getImageContentUri(getCurrentActivity(), filePath);
                    String path = uri.toString();
                    videoCallBack.invoke(filePath,path);
                }

            }
            else if(requestCode == Config.RECORDING_CODE.intValue()){
                // The recording activity returns its path under the extra key recoridFilePath, not
                // filePath as the video activity does.
                String recordingFilePath = data.getStringExtra("recoridFilePath");
                if (recordingFilePath != null) {
                    Uri uri = getImageContentUri(getCurrentActivity(), recordingFilePath);
                    String path = uri.toString();
                    recordingCallBack.invoke(recordingFilePath,path);
                }else{
                    recordingErrorCallBack.invoke("没有获取音频路径");
                }

            }
        }
    }


    @Override
    public void onNewIntent(Intent intent){
        Log.d("tag","ddd");
    }

    /**
     * Used for both video and audio files. It builds a content URI for the path through
     * ImagePickerProvider with the authority string given here.
     */
    public static Uri getImageContentUri(Context context, String imagePath) {
        return ImagePickerProvider.getUriForFile(context,"com.fenvedor.aenterprise2.fileProvider", new File(imagePath));
    }

}
