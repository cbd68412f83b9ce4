/*
 * Exposes one React Native method that passes an update-check URL, with the current activity, to
 * the AppUpgrade singleton.
 */
package cn.com.torromex.app.upgrade;

import android.util.Log;

import cn.com.torromex.app_upgrade.AppUpgrade;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 原生模块：App升级检查
 */
public class AppUpgradeModule extends ReactContextBaseJavaModule {

    // 模块名
    private static final String MODULE_NAME ="AppUpgrade";

    // 构造函数
    public AppUpgradeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /** 检查App更新
     * @param url
     */
    @ReactMethod
    public void checkAppUpgrade(String url){
        // Exceptions thrown during the check are caught and only printed, so the JavaScript caller
        // gets no error back.
        try {
            Log.d("Test","接收到url：" + url);
            AppUpgrade.getInstance().checkAppUpdate(this.getCurrentActivity(),url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module under the name "AppUpgrade".
        return MODULE_NAME;
    }
}
