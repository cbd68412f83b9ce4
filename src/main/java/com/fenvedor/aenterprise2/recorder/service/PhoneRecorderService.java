package com.fenvedor.aenterprise2.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenvedor.aenterprise2.recorder.conf.StaticContext;
import com.fenvedor.aenterprise2.recorder.utils.LogUtils;

import java.io.IOException;

public class PhoneRecorderService  extends Service {

    private MediaRecorder mRecorder;
    private String recordFile="";
    //已开始录音的文件,拨号结束时据此判断录音是否成功
    public static String startedFile;
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug("执行onBind方法");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.recordFile=intent==null?null:intent.getStringExtra(StaticContext.RECORD_FILE_KEY);

        try {
            LogUtils.debug("录音文件路径"+this.recordFile);
            if (TextUtils.isEmpty(recordFile)){
                LogUtils.debug("录音保存文件为空，请检查！");
                throw new RuntimeException("录音文件路径不存在！");
            }
            stopRecord();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);//通话录音的音频源，需要RECORD_AUDIO权限
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(this.recordFile);//存储的音频的路径
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                LogUtils.debug("录音准备失败！");
                throw new RuntimeException("录音准备失败！");
            }

            mRecorder.start();
            startedFile=this.recordFile;
            LogUtils.debug("开始录音中");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.warn("录音失败!"+e.getMessage());

        }
        return super.onStartCommand(intent, flags, startId);

    }

    public void stopRecord() {
        LogUtils.debug("结束录音");
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException ise) {
                LogUtils.warn("关闭异常");
            }
            this.mRecorder.release();

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();
    }
}
