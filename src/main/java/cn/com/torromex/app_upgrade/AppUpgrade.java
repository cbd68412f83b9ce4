/*
 * Offers two ways to check a server for a newer app version. Once storage and phone-state
 * permissions are granted, checkAppUpdate hands the URL to UpgradeCheckTask. hasNewApp runs its
 * own background task that fetches the URL with UpgradeHelper, compares the reported appVersion
 * with the installed versionName, and reports through UpdateCallBack whether an Android update is
 * offered. Server errors are shown as toasts posted to the main thread, and a single shared
 * instance is obtained through getInstance.
 */
package cn.com.torromex.app_upgrade;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.torromex.app_upgrade.listener.UpdateCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrino.solrino.solrino.solrino.UpgradeCheckTask;
import solrino.solrino.solrino.solrino.sccab.BaseTask;
import solrino.solrino.solrino.solrino.sccab.UpgradeHelper;

public class AppUpgrade {

    /**
     * The shared instance is created on the first getInstance call and is never reset by this
     * class.
     */
    public static AppUpgrade instance;

    /**
     * 检查App更新
     * @param activity 当前Activity
     * @param url App更新检查地址
     */
    public void checkAppUpdate(Context activity, String url){
        // All three permissions must be granted; if any one is missing, no check is started and
        // only a debug log line is written.
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if(hasPermission){
            try {
                new UpgradeCheckTask(this,activity,url,activity).execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            Log.d("AppUpgrade","请开启对应的权限");
        }
    }

    /**
     * The first call builds the instance, and later calls return that same object.
     */
    public static AppUpgrade getInstance(){
        if(instance == null){
            instance = new AppUpgrade();
        }
        return instance;
    }

    /**
     * 检查是否有新版本App
     * @param context 上下文
     * @param url 更新检查平台地址
     * @param callback 检查结果回调
     */
    public void hasNewApp(Context context, String url, UpdateCallBack callback){
        try {
            new BaseTask(context){
                @Override
                public String doInBackground(Integer... params) {
                    // fetch yields either a JSONObject, which is parsed, or a String, which is
                    // treated as an error message; any other result falls through to null.
                    Object rstObj = UpgradeHelper.fetch(url);
                    String rst = "";
                    if(rstObj instanceof JSONObject){
                        JSONObject rstJso = (JSONObject)rstObj;
                        int resultCode = rstJso.optInt("result_code");
                        String resultMsg = rstJso.optString("result_msg");
                        if(resultCode == 0){
                            // 是否能更新
                            try {
                                JSONObject body = rstJso.getJSONObject("body");
                                String appVersion = body.optString("appVersion");
                                // This stays empty if the installed package cannot be looked up,
                                // and isNewerVersion then receives the empty string.
                                String curVersion = "";
                                try {
                                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                    curVersion = packageInfo.versionName;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(!UpgradeHelper.isNewerVersion(curVersion, appVersion)){
                                    // Returns the empty string rather than null, but onPostExecute
                                    // treats both the same, so the callback reports false.
                                    return rst;
                                }
                                JSONArray platforms = body.optJSONArray("platforms");
                                for(int i = 0; platforms != null && i < platforms.length(); i++){
                                    JSONObject platform = platforms.getJSONObject(i);
                                    String platformCode = platform.optString("platformCode");
                                    // A missing updateType defaults to 3, and 3 is skipped below,
                                    // so a platform entry without that field never counts as an
                                    // update.
                                    int updateType = platform.optInt("updateType",3);
                                    // The first entry with platformCode android and an updateType
                                    // other than 3 decides the result. For example, updateType 1
                                    // returns the whole body, while entries for other platforms
                                    // are ignored.
                                    if("android".equals(platformCode) && updateType != 3){
                                        return body.toString();
                                    }
                                }
                                // Reached when a newer version exists but platforms is absent or
                                // has no qualifying Android entry.
                                return null;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Log.d("AppUpgrade","升级检查返回错误信息：" + resultMsg);
                            // Only a result_code of 0 counts as success; any other code puts
                            // result_msg in both the log and a toast.
                            postToast(context, "版本更新检查异常：" + resultMsg);
                        }
                    }else if(rstObj instanceof String){
                        Log.d("AppUpgrade","升级检查返回错误信息：" + rstObj);
                        postToast(context, "版本更新检查异常：" + rstObj);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String rst) {
                    // success(true) comes only from a non-empty result, which happens only when
                    // the body string is returned; both null and the empty string give
                    // success(false).
                    callback.success(!TextUtils.isEmpty(rst));
                }

                @Override
                public void onPreExecute() {

                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台线程不能直接弹出Toast，切换到主线程显示
     */
    private static void postToast(final Context context, final String message){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
