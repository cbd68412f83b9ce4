/*
 * Checks a remote endpoint for a newer app version and, when the update applies to Android, shows
 * an upgrade dialog. execute() from BaseTask runs doInBackground on a worker thread. There,
 * UpgradeHelper.fetch returns either parsed JSON or an error string, and the body's appVersion is
 * compared with the installed versionName. The body comes back as a JSON string only when an
 * Android platform entry asks for a non-silent update. onPostExecute parses that string back into
 * a JSONObject for UpgradeDialog, and errors are shown as toasts posted through the main-looper
 * handler.
 */
package solrino.solrino.solrino.solrino;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.torromex.app_upgrade.AppUpgrade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solrino.solrino.solrino.solrino.sccab.BaseTask;
import solrino.solrino.solrino.solrino.sccab.UpgradeHelper;
import solrino.solrino.solrino.solrino.sccac.UpgradeDialog;

public class UpgradeCheckTask extends BaseTask {
    /**
     * Used for the package lookup, the toasts and the dialog, while the context given to super is
     * the one BaseTask uses.
     */
    public final Context uiContext;
    public final String url;

    public UpgradeCheckTask(AppUpgrade appUpgrade, Context context, String url, Context uiContext) {
        super(context);
        this.url = url;
        this.uiContext = uiContext;
    }


    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(Integer... integers) {
        Object fetch = UpgradeHelper.fetch(url);
        if (fetch instanceof JSONObject) {
            JSONObject json = (JSONObject) fetch;
            // optInt yields 0 when result_code is absent, so a response without it takes the
            // success branch.
            int resultCode = json.optInt("result_code");
            String resultMsg = json.optString("result_msg");
            if (resultCode == 0) {
                try {
                    JSONObject data = json.getJSONObject("body");
                    String remoteVersion = data.optString("appVersion"); // 获取远程版本号
                    String localVersion = "";
                    try {
                        // If this lookup fails, localVersion stays empty and is still passed to
                        // the version comparison.
                        localVersion = uiContext.getPackageManager().getPackageInfo(uiContext.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!UpgradeHelper.isNewerVersion(localVersion, remoteVersion)) {
                        // An empty string here means the installed version is current, and
                        // onPostExecute skips it the same way as null.
                        return "";
                    }
                    //安卓的升级类型  1强制 3静默
                    JSONArray platforms = data.optJSONArray("platforms");
                    for (int i = 0; platforms != null && i < platforms.length(); i++) {
                        JSONObject platform = platforms.getJSONObject(i);
                        if ("android".equals(platform.optString("platformCode"))
                                && platform.optInt("updateType", 3) != 3) {
                            return data.toString();
                        }
                    }
                    // Reached when a newer version exists but no Android entry asks for a visible
                    // update.
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("AppUpgrade", "升级检查返回错误信息：" + resultMsg);
                postToast("版本更新检查异常：" + resultMsg);
            }
        } else if (fetch instanceof String) {
            Log.d("AppUpgrade", "升级检查返回错误信息：" + fetch);
            postToast("版本更新检查异常：" + fetch);
        }
        return null;
    }

    /**
     * 后台线程不能直接弹出Toast，切换到主线程显示
     */
    private void postToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(uiContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            Log.d("AppUpgrade", "弹窗处理");
            UpgradeDialog dialog = new UpgradeDialog(uiContext, new JSONObject(result));
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
