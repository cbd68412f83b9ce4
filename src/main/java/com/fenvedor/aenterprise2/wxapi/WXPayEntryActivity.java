/*
 * Receives WeChat Pay results in an activity. It creates an IWXAPI handle in onCreate and hands
 * the launching intent, and any later intent, to the SDK, which calls back onReq or onResp. For a
 * pay response it broadcasts the error code, shows a toast for three known codes and closes
 * itself.
 */
package com.fenvedor.aenterprise2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvedor.aenterprise2.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wxpay_activity);
        // onNewIntent reuses this handle, so it relies on onCreate having run first for this
        // activity instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            // Any component listening for this action gets the raw errCode under the wxpayresult
            // extra. The broadcast goes out before the toast, for every pay response, including
            // codes the switch does not list.
            Intent intent=new Intent("com.proof.wxpayscuessReceiver");
            intent.putExtra("wxpayresult",resp.errCode);
            sendBroadcast(intent);

            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(getApplicationContext(),"支付成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(getApplicationContext(),"请求失败",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(getApplicationContext(),"支付取消",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }

            // Closes the activity for error codes that no case matches; for matched codes finish
            // has already been requested.
            finish();
        }
    }
}
