package com.fenvedor.aenterprise2.packageclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//应用内广播接收者的基类,子类处理各自的广播
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
