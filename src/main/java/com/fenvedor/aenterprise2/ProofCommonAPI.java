/*
 * Exposes a React Native module that lets JavaScript check whether the GPS location provider is
 * on, open the system location settings screen, launch an installed app by package name, and list
 * which of a fixed set of app-store packages are installed. The GPS check answers through a
 * Promise, and the app launch and store listing answer through success and error callbacks. The
 * settings jump returns nothing. Each method stands alone and reads system services or the current
 * activity's package manager when it is called.
 */
package com.fenvedor.aenterprise2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class ProofCommonAPI extends ReactContextBaseJavaModule {

    /**
     * Reassigned on every isLocationCallBlock call; no other method reads it.
     */
    private LocationManager lm;
    /**
     * Application context kept from the constructor, used for system services and for starting the
     * settings screen.
     */
    private ReactContext mcontext;

    public ProofCommonAPI(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mcontext = reactContext;
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript finds this module under this name, so renaming it breaks lookups on the JS
        // side.
        return "ProofCommonAPI";
    }

    /**
     * Only the GPS provider is checked, so a device with network location on but GPS off still
     * rejects.
     */
    @ReactMethod
    public void isLocationCallBlock(Promise promise){

        //获取状态方法
        lm = ((LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE));
        //获取Gps服务打开状态
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //根据状态返回服务是否开启
        if (!gps) {
            // The message string goes in as the reject code, so JavaScript receives it in its
            // catch handler.
            promise.reject("未开启");
        }else{
            promise.resolve("已开启");
        }
    }
    //跳转到设置页面
    @ReactMethod
    public void jumpSetting(){

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The start comes from a non-activity context here, which Android only allows with this
        // flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcontext.startActivity(intent);
    }
    //启动指定包名的应用
    @ReactMethod
    public void linkToAppstore(String packgeName,Callback successCallBack, Callback errorCallBack) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, which leads to the error callback.
        Intent intent =getCurrentActivity().getPackageManager().getLaunchIntentForPackage(packgeName);
        if (intent != null) {
            successCallBack.invoke("成功");
            // setFlags replaces any flags the launch intent already carried rather than adding to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(intent);
        }else{
            errorCallBack.invoke("失败");
        }
    }

    @ReactMethod
    public void getInstalledMarketPkgs(Callback successCallBack, Callback errorCallBack){
        List result = new ArrayList<>();
        //获取符合此意图的应用程序集合
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        // Any app that handles market details URIs matches this intent, so the query returns
        // installed store apps.
        intent.setData(Uri.parse("market://details?id="));
        //查询已安装的应用市场
        List<ResolveInfo> infos = getCurrentActivity().getPackageManager().queryIntentActivities(intent, 0);
        // The error callback is invoked and the method returns, so the success callback is never
        // called on this path.
        if(infos == null || infos.size() == 0){
            errorCallBack.invoke("未获取到应用市场");
            return;
        }
        int count = infos.size();
        // Each resolved activity is compared against nine fixed package names and unmatched ones
        // are skipped; a store that exposes several matching activities is listed once per
        // activity.
        for (int i = 0; i < count; i++) {
            // A fresh map for each entry keeps one JSON object's keys out of the next.
            Map map = new HashMap();

            try {
                String pkgName = infos.get(i).activityInfo.packageName;
                if (pkgName.equals("com.tencent.android.qqdownloader")) {
                    map.put("packName", pkgName);
                    map.put("name", "应用宝");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.baidu.appsearch")) {
                    map.put("packName", pkgName);
                    map.put("name", "百度手机助手");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.xiaomi.market")) {
                    map.put("packName", pkgName);
                    map.put("name", "小米应用商店");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.huawei.appmarket")) {
                    map.put("packName", pkgName);
                    map.put("name", "华为应用商店");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.meizu.mstore")) {
                    map.put("packName", pkgName);
                    map.put("name", "魅族应用市场");
                    result.add(new JSONObject(map));
                }

                if (pkgName.equals("com.wandoujia.phoenix2")) {
                    map.put("packName", pkgName);
                    map.put("name", "豌豆荚");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.bbk.appstore")) {
                    map.put("packName", pkgName);
                    map.put("name", "VIVO应用商店");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.oppo.market")) {
                    map.put("packName", pkgName);
                    map.put("name", "OPPO应用商店");
                    result.add(new JSONObject(map));
                }
                if (pkgName.equals("com.sec.android.app.samsungapps")){
                    map.put("packName", pkgName);
                    map.put("name", "三星应用商店");
                    result.add(new JSONObject(map));
                }
            } catch (Exception e) {

                // A failing entry is logged and skipped, and the loop moves on to the rest.
                e.printStackTrace();
            }

        }


        // The list is sent as its toString, which gives text like [{"packName":"…","name":"…"}].
        // If nothing matched, the text is [] and still goes to the success callback.
        successCallBack.invoke(result.toString());

    }
}
