package cn.com.torromex.dun.sdk.utils;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;

public class Hardwares {

    /**
     * 设备标识, 与协同签名SDK上送的udid一致
     */
    public static String getDeviceId(Context context) {
        return BusinessModel.getDeviceID(context);
    }
}
