/*
 * Registers this app's native modules with React Native. The bridge calls createNativeModules for
 * a React context, and each module in the returned list becomes reachable from JavaScript under
 * the name its getName returns. No view managers are supplied.
 */
package com.fenvedor.aenterprise2;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fenvedor.aenterprise2.opensettings.OpenSettingsModule;
import com.fenvedor.aenterprise2.recorder.SccaRecorderMoudle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ProofPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Modules are found by name, so their order in this list does not matter.
        List<NativeModule> modules = new ArrayList<>();
        //文件存取模块
        modules.add(new CHFileManage(reactContext));
        //国密3算法
        modules.add(new CHSM3API(reactContext));
        //录像模块
        modules.add(new CHVideo(reactContext));
        //录屏模块
        modules.add(new CHRecordScreenM(reactContext));
        modules.add(new SccaRecorderMoudle(reactContext));

        //微信支付
        modules.add(new WXPayAPI(reactContext));
        //电话录音模块
        modules.add(new CHVoiceRecording(reactContext));
        //hash函数
        modules.add(new CHHashAPI(reactContext));
        //通用api
        modules.add(new ProofCommonAPI(reactContext));
        // A new module has to be added here before JavaScript can reach it.
        modules.add(new OpenSettingsModule(reactContext));

        return  modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
