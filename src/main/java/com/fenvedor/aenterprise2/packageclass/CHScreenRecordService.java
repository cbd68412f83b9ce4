package com.fenvedor.aenterprise2.packageclass;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.os.SystemClock;

import cc.quanerex.cache.Cache;

import com.fenvedor.aenterprise2.bean.RecordImageInfo;
import com.fenvedor.aenterprise2.utils.TimeUtils;
import com.fenvedor.aenterprise2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

//录屏服务: 屏幕经MediaProjection录成mp4;收到截图广播(com.proof.CaptureReceiver)时记下时刻,
//结束时从视频中取出这些位置的画面存为jpg,列表存入缓存"imageInfo",再发送录屏结束广播(com.proof.recordscreenendReceiver)
public class CHScreenRecordService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String videoPath;
    //开始录屏的时间
    private long startTime;
    //开始录屏时的开机时长,用来算截图在视频中的位置
    private long startElapsed;
    //截图在视频中的位置(毫秒)
    private final ArrayList<Long> captureOffsets = new ArrayList<>();

    private final BroadcastReceiver captureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            captureOffsets.add(SystemClock.elapsedRealtime() - startElapsed);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, notification());
        int width = intent.getIntExtra("mwidth", 0);
        int height = intent.getIntExtra("mScreenHeight", 0);
        startTime = TimeUtils.getTimeStamp();
        startElapsed = SystemClock.elapsedRealtime();
        videoPath = Utils.proofFile(this, startTime, ".mp4").getAbsolutePath();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoEncodingBitRate(5 * width * height);
        mediaRecorder.setOutputFile(videoPath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            //没能开始录屏,结束时不返回视频
            videoPath = null;
            return START_NOT_STICKY;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(intent.getIntExtra("resultCode", Activity.RESULT_CANCELED),
                intent.getParcelableExtra("resultData"));
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        virtualDisplay = mediaProjection.createVirtualDisplay("CHScreenRecord", width, height,
                intent.getIntExtra("mScreenDensity", 0), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        registerReceiver(captureReceiver, new IntentFilter("com.proof.CaptureReceiver"));
        return START_NOT_STICKY;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("CHScreenRecord", "录屏", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, "CHScreenRecord")
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("正在录屏")
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (virtualDisplay != null) {
            unregisterReceiver(captureReceiver);
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            mediaProjection.stop();
        }

        Cache.with(this).saveCache("imageInfo", saveImages());
        Intent intent = new Intent("com.proof.recordscreenendReceiver");
        intent.putExtra("videoPathString", videoPath);
        intent.putExtra("videoContentPathString", videoPath == null ? null : Utils.getImageContentUri(this, videoPath).toString());
        sendBroadcast(intent);
    }

    //取出截图时刻的画面存为jpg
    private ArrayList<RecordImageInfo> saveImages() {
        ArrayList<RecordImageInfo> imageInfo = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            for (Long offset : captureOffsets) {
                Bitmap frame = retriever.getFrameAtTime(offset * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                long time = startTime + offset;
                File image = Utils.proofFile(this, time, ".jpg");
                FileOutputStream out = new FileOutputStream(image);
                frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                RecordImageInfo info = new RecordImageInfo();
                info.filePath = image.getAbsolutePath();
                info.fileUri = Utils.getImageContentUri(this, info.filePath).toString();
                info.timestamp = String.valueOf(time);
                imageInfo.add(info);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageInfo;
    }
}
