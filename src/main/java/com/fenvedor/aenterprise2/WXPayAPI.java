/*
 * Exposes a React Native module named WXPayAPI that registers the app with the WeChat Open SDK and
 * submits payment requests. wxPayRegister sets the app id used by later requests.
 * wxPayWithPartnerId registers a broadcast receiver for the action com.proof.wxpayscuessReceiver,
 * stores the callback pair and sends a PayReq built from its arguments. The payment result arrives
 * in the intent extra wxpayresult, which the receiver maps to the success or error callback.
 */
package com.fenvedor.aenterprise2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenvedor.aenterprise2.packageclass.BootBroadcastReceiver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import javax.annotation.Nonnull;

public class WXPayAPI extends ReactContextBaseJavaModule {
    public Callback payCallBack;
    public Callback payErrorCallBack;
    private IntentFilter intentFilter;
    /**
     * Becomes the appId of every PayReq. Only a non-empty id passed to wxPayRegister replaces it.
     */
    private String appId = "YOUR_WECHAT_APP_ID";
    /**
     * Field initializers run after super(reactContext), so the application context is already
     * available here.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(getReactApplicationContext(), null);
    public WXPayAPI(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "WXPayAPI";
    }
    //向微信注册
    @ReactMethod
    public void wxPayRegister(String appId, Promise promise){
        //将该app注册到微信
        if(!appId.isEmpty()){
            this.appId = appId;
            msgApi.registerApp(appId);
        }else{
            msgApi.registerApp("YOUR_WECHAT_APP_ID");

        }
        // Resolves true whichever branch ran.
        promise.resolve(true);
    }

    //调用微信支付
    @ReactMethod
    public void wxPayWithPartnerId(String partnerid,String prepayId,String nonceStr,String timeStamp,String packageValue,String sign,Callback payCallBack,Callback payErrorCallBack) {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.proof.wxpayscuessReceiver");
        // The receiver is registered on the current activity on each payment call, before the
        // request is sent.
        getCurrentActivity().registerReceiver(payResultReceiver,intentFilter);

        this.payCallBack = payCallBack;
        this.payErrorCallBack = payErrorCallBack;
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        msgApi.sendReq(req);
    }




    BootBroadcastReceiver payResultReceiver = new BootBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Bundle data = intent.getExtras();
            int result = data.getInt("wxpayresult");
            // Only ERR_OK counts as success. Any other code is appended to the error text, so a
            // result of -1 produces 失败-1.
            if (result == BaseResp.ErrCode.ERR_OK) {
                //支付成功
                payCallBack.invoke("成功");
            } else {

                payErrorCallBack.invoke("失败"+result);
            }

        }
    };

}
