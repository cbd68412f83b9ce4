package com.fenvedor.aenterprise2.packageclass;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.fenvedor.aenterprise2.R;
import com.fenvedor.aenterprise2.utils.TimeUtils;
import com.fenvedor.aenterprise2.utils.Utils;

import java.io.IOException;

//录像页面: 相机预览,点击开始/停止录像,停止后返回视频路径(filePath);没有录像就关闭时返回CLOSE
public class CHVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    private Button recordBtn;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chvideo_activity);
        setResult(RESULT_OK, new Intent().putExtra("filePath", "CLOSE"));
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        surfaceHolder.addCallback(this);
        camera = Camera.open();

        recordBtn = findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //开始录像
    private void startRecord() {
        filePath = Utils.proofFile(this, TimeUtils.getTimeStamp(), ".mp4").getAbsolutePath();
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordBtn.setText("停止");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            finish();
        }
    }

    //停止录像,返回视频路径
    private void stopRecord() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            //刚开始就停止,没有录到画面,不返回视频
            e.printStackTrace();
            filePath = null;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
        setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        camera.release();
    }
}
