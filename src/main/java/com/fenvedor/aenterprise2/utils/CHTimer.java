package com.fenvedor.aenterprise2.utils;

import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CHTimer {
    public Timer timer;
    public TimerTask timerTask;
    public int  time;
    final int MSG_TIME = 0;
    private DecimalFormat decimalFormat;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIME) {
                freshTime();
            }
        }
    };
    // 开启计时
    public void startTime(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_TIME;
                handler.sendMessage(message);
            }
        };
        if (timer != null){
            timer.scheduleAtFixedRate(timerTask,1000,1000);
        }
    }
    // 刷新计时
    private int freshTime(){
        time++;

        return time;
    }
    // 美化时间格式 12:00:00
    private String formatTime(int time) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("00");
        }
        int hour_sec = 60 * 60;
        int hour = time / hour_sec;
        int min = time % hour_sec / 60;
        int sec = time % (60);
        return decimalFormat.format(hour) + ":" + decimalFormat.format(min) + ":" + decimalFormat.format(sec);
    }
}
