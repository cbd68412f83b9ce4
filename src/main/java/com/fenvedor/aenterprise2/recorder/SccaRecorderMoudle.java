package com.fenvedor.aenterprise2.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenvedor.aenterprise2.recorder.conf.StaticContext;
import com.fenvedor.aenterprise2.recorder.service.PhoneRecorderService;
import com.fenvedor.aenterprise2.recorder.utils.LogUtils;

import java.io.File;

import javax.annotation.Nonnull;

public class SccaRecorderMoudle  extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String MOUDLE_NAME = "SccaRecorder";
    private ReactApplicationContext reactContext;
    private Callback successCallback;

    private Callback errorCallback;

    private static final Integer CALL_RESULT_CODE=0x59;
    private static final String RECORD_FILE_DIR="data/ju";
    private String recordFile="";

    private Intent serviceIntent=null;
    private String recordFileName="";
    public SccaRecorderMoudle(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        serviceIntent=new Intent(reactContext,PhoneRecorderService.class);
        this.reactContext=reactContext;
        this.reactContext.addActivityEventListener(this);
    }


    @ReactMethod
    public void startMediaRecord(){
        LogUtils.debug("开始录音,录音文件为:"+recordFileName);
        serviceIntent.putExtra(StaticContext.RECORD_FILE_KEY,recordFileName);
        getCurrentActivity().startService(serviceIntent);
    }
    @ReactMethod
    public void stopMediaRecord(){
        getCurrentActivity().stopService(serviceIntent);
    }

    @ReactMethod
    public void callPhone(String phoneNumber ,Callback successCallback, Callback errorCallback){
        this.successCallback=successCallback;
        this.errorCallback=errorCallback;
        if (TextUtils.isEmpty(phoneNumber)){
            errorCallback.invoke("电话号码不能为空!");
        }else{
            recordFileName=getRecordFile();

            Intent intent=new Intent(Intent.ACTION_CALL);
            Uri data=Uri.parse("tel:"+phoneNumber);
            intent.setData(data);

            if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                errorCallback.invoke("没有拨打电话权限");
                return ;
            }
            startMediaRecord();
            getCurrentActivity().startActivityForResult(intent,CALL_RESULT_CODE);

        }
    }
    private String getRecordFile() {
        String recordDirStr=Environment.getExternalStorageDirectory().getPath().concat(File.separator).concat(RECORD_FILE_DIR);
        File recordDir = new File(recordDirStr);
        if(!recordDir.exists()){
            recordDir.mkdirs();
        }
        recordFile =recordDirStr.concat(File.separator).concat(System.currentTimeMillis()+".mp3");

        return recordFile;
    }




    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.debug("电话拨打完毕回调:requestCode:"+requestCode+"   resultCode:"+resultCode);
        stopMediaRecord();
        if (requestCode == CALL_RESULT_CODE){
            if (recordFileName.equals(PhoneRecorderService.startedFile)){
                successCallback.invoke(recordFileName);
            }else{
                errorCallback.invoke("录音失败");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    private void getLoaclPhone( Callback successCallback, Callback errorCallback){
        String phone="";
        TelephonyManager mTelephonyManager = (TelephonyManager) getCurrentActivity()
                .getSystemService(getCurrentActivity().TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_SMS
        ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_NUMBERS
        ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED) {
            errorCallback.invoke("未获得权限");
            return ;
        }
        phone = mTelephonyManager.getLine1Number();
        successCallback.invoke(phone);
    };

    @Nonnull
    @Override
    public String getName() {
        return MOUDLE_NAME;
    }
}
