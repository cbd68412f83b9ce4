/*
 * Hosts the WeChat open SDK event handler as an Activity; both callbacks have empty bodies, so
 * incoming requests and responses are dropped.
 */
package com.fenvedor.aenterprise2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests that WeChat sends to this app get no handling here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 第三方应用程序收到微信发送的消息，会在 onResp() 回调中得到消息响应。
     * @param baseResp BaseResp
     */
    @Override
    public void onResp(BaseResp baseResp) {
    }
}
