package com.fenvedor.aenterprise2;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import cn.com.torromex.app.upgrade.AppUpgradeModule;
import cn.com.torromex.facesdk.FaceModule;
import cn.com.torromex.iconsole.ext.modules.mobile.MobileShieldModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The security SDKs' modules: mobile shield, face check and app upgrade. */
public class SdkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new MobileShieldModule(reactContext));
        modules.add(new FaceModule(reactContext));
        modules.add(new AppUpgradeModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
