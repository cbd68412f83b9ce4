package com.fenvedor.aenterprise2.opensettings;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class OpenSettingsModule extends ReactContextBaseJavaModule {

    public OpenSettingsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "OpenSettings";
    }

    //跳转到系统设置页面
    @ReactMethod
    public void openNetworkSettings(Callback cb) {
        getCurrentActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
        cb.invoke(true);
    }
}
