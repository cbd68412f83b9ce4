package com.fenvedor.aenterprise2.config;

//startActivityForResult的请求码,不能与其他模块的请求码(人脸0x16-0x18,拨打电话0x59)相同
public class Config {
    //录像
    public static final Integer VIDEO_CODE = 0x31;
    //录音
    public static final Integer RECORDING_CODE = 0x32;
    //录屏授权
    public static final int RECORDSCREEEN_CODE = 0x33;
}
