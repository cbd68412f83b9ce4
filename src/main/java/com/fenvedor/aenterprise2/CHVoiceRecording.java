/*
 * Exposes a React Native module named CHVoiceRecording that places a phone call through hidden
 * telephony methods reached by reflection and reports when that call ends. startVoiceRecording
 * stores two numbers and a callback pair, registers a call-state listener, then dials relationNum.
 * The listener waits for an off-hook state followed by idle, then invokes the success callback and
 * unregisters itself. Any reflection failure goes through callFailed, which unregisters the
 * listener and invokes the error callback. showWin and btnClick build a full-screen overlay that
 * shows realNum, with a hang-up button that ends the call through the same reflected object.
 */
package com.fenvedor.aenterprise2;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

public class CHVoiceRecording extends ReactContextBaseJavaModule {

    private MyPhoneListener phoneListener;
    private TelephonyManager telephonyManager;
    /**
     * relationNum is the number actually dialed by reflectionCall; realNum is only shown as text
     * on the overlay.
     */
    private String relationNum;
    private String realNum;
    private AudioManager audioManager;

    //通话音量
    private int currVolume = 0;
    public Callback voiceErrorCallBack;
    public Callback voiceCallBack;
    public CHVoiceRecording(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

    }
    @Nonnull
    @Override
    public String getName() {
        return "CHVoiceRecording";
    }

    @ReactMethod
    public void startVoiceRecording(String ralationNumber,String teleNumber,Callback callBack,Callback erroeCall){
        this.relationNum = ralationNumber;
        this.realNum = teleNumber;
        this.voiceCallBack = callBack;
        this.voiceErrorCallBack = erroeCall;
        /**创建并初始化PhoneStateListener*/
        if (phoneListener == null) {

            phoneListener = new MyPhoneListener();
        }
        /**取得电话服务*/
        telephonyManager = (TelephonyManager)getCurrentActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        // Listening must start before dialing so that the off-hook transition of the new call is
        // observed.
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        /**获取音频管理器*/
        audioManager = (AudioManager)getCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
        reflectionCall();


    }

    private class MyPhoneListener extends PhoneStateListener {
        /**
         * Set on off-hook and cleared on idle, so success fires only for an idle that follows an
         * off-hook; an idle state with no call before it is ignored.
         */
        private boolean onCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://来电响铃
                    break;
                case TelephonyManager.CALL_STATE_IDLE://通话结束,来电挂掉或者去电挂掉
                    if(onCall){
                        voiceCallBack.invoke("通话结束");
                        onCall=false;
                        // Stops further state updates after the first completed call, so the
                        // success callback fires once per startVoiceRecording.
                        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态，去电或者通话中
                    onCall=true;
                    break;
            }

        }


    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams lp;  //来电界面layoutPrams
    private RelativeLayout dialLayout;      //弹出来电界面
    private ImageButton hangupBtn;
    /**
     * Hidden telephony object obtained in reflectionCall. The hang-up button reuses it to end the
     * call, so reflectionCall must have succeeded first.
     */
    private Object iTelephony;
    /**
     * 弹出来电界面
     * */

    private void showWin(){

        //利用反射去拨打电话
        reflectionCall();
        windowManager = (WindowManager)getCurrentActivity().getSystemService(getCurrentActivity().WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(getReactApplicationContext());
        dialLayout = (RelativeLayout) inflater.inflate(R.layout.dialcall_view,null);
        hangupBtn = dialLayout.findViewById(R.id.hangupButton);
        TextView textView = dialLayout.findViewById(R.id.phoneNum);
        textView.setText(realNum);
        btnClick();
        lp = new WindowManager.LayoutParams();
        // An application overlay window that is not focusable: it takes no key input but still
        // receives touches on the hang-up button.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //显示位置为左上方
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        //这里控制布局充满全屏幕
        Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
        // The default display's width and height, with the top-left origin, make the overlay cover
        // the whole screen.
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        lp.width = displayWidth;
        lp.height = displayHeight;
        windowManager.addView(dialLayout,lp);
    }

    private void reflectionCall(){
        TelephonyManager tm = (TelephonyManager) getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getITelephony is a non-public TelephonyManager method, so it is found with
            // getDeclaredMethod and made accessible before it is invoked.
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            // 获取声明的方法
            getITelephonyMethod.setAccessible(true);
            try {
                iTelephony = getITelephonyMethod.invoke(tm, (Object[]) null);
                // A null result from getITelephony is treated like a failed lookup.
                if (iTelephony == null) {
                    callFailed();
                    return;
                }

                // The reflected call method takes two strings: the current activity's package name
                // first and relationNum second.
                Method callMethod = iTelephony.getClass().getMethod("call", String.class, String.class);
                callMethod.setAccessible(true);
                callMethod.invoke(iTelephony, "" + getCurrentActivity().getPackageName(), relationNum);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
                callFailed();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                callFailed();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            callFailed();
        }

    }

    //拨打失败: 不再监听通话状态,回调错误
    private void callFailed() {
        // Depends on telephonyManager, which startVoiceRecording sets before it calls
        // reflectionCall.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        voiceErrorCallBack.invoke("拨打电话失败");
    }
    //利用反射进行挂断电话
    private void btnClick() {
        hangupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Method endCallMethod = null;
                try {
                    // endCall is looked up on the runtime class of the stored telephony object
                    // each time the button is tapped.
                    endCallMethod = iTelephony.getClass().getMethod("endCall");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                endCallMethod.setAccessible(true);
                try {
                    endCallMethod.invoke(iTelephony);

                } catch (IllegalAccessException e) {

                    e.printStackTrace();
                } catch (InvocationTargetException e) {

                    e.printStackTrace();
                }

            }
        });
    }

}
