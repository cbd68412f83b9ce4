package com.fenvedor.aenterprise2.packageclass;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvedor.aenterprise2.R;
import com.fenvedor.aenterprise2.utils.TimeUtils;
import com.fenvedor.aenterprise2.utils.Utils;

import java.io.IOException;

//录音页面: 点击开始/停止录音,停止后返回录音文件路径(recoridFilePath)
public class CHRecordingActivity extends BaseActivity {

    private MediaRecorder mediaRecorder;
    private Button recordBtn;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chrecording_activity);
        setResult(RESULT_OK, new Intent());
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
    }

    //开始录音
    private void startRecord() {
        filePath = Utils.proofFile(this, TimeUtils.getTimeStamp(), ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(filePath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordBtn.setText("停止录音");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            finish();
        }
    }

    //停止录音,返回录音文件路径
    private void stopRecord() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            //刚开始就停止,没有录到声音,不返回录音文件
            e.printStackTrace();
            filePath = null;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        setResult(RESULT_OK, new Intent().putExtra("recoridFilePath", filePath));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
    }
}
