/*
 * Shows the offered version and its release notes, downloads the Android package and hands it to
 * the system installer. onCreate reads the Android platform entry to choose the forced row
 * (upgradeNowView) or the optional row (upgradeView) and to store downloadUrl. Either upgrade
 * button calls startDownload, which swaps the buttons for a progress view and runs a one-shot
 * BaseTask. The worker writes the file, sends progress messages to handler and sets apkPath on
 * success. Tapping the download text then launches the installer, and a failed download restores
 * the earlier button row.
 */
package solrino.solrino.solrino.solrino.sccac;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.com.torromex.app_upgrade.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import solrino.solrino.solrino.solrino.sccab.BaseTask;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    public TextView titleText;
    public TextView contentText;
    public Button cancelBtn;
    public Button upgradeBtn;
    /**
     * Set in onCreate from the last Android platform entry, and stays empty if there is none.
     */
    public String downloadUrl = "";
    /**
     * Empty until a download finishes. startDownload clears it, the worker thread sets it, and
     * onClick checks it to decide whether the install tap does anything.
     */
    public String apkPath = "";
    public LinearLayout upgradeNowView;
    public LinearLayout upgradeView;
    public LinearLayout downloadProcessView;
    public Button upgradeNowBtn;
    public ProgressBar progressBar;
    public JSONObject appInfo;
    public Context context;
    public TextView downloadText;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, which
     * is where progress updates run. Message what 1 carries a percentage in arg1, and what 2 marks
     * completion.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressBar.setProgress(msg.arg1);
                downloadText.setText("下载中 " + msg.arg1 + "%");
            } else if (msg.what == 2) {
                progressBar.setProgress(100);
                downloadText.setText("下载完成，点击安装");
            }
        }
    };

    public UpgradeDialog(Context context, JSONObject appInfo) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_view);
        // Replaces the default dialog background with a transparent one, so only the layout's own
        // views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 获取对话框中的控件
        titleText = findViewById(R.id.upgrade_title);
        contentText = findViewById(R.id.upgrade_content);
        contentText.setMovementMethod(new ScrollingMovementMethod());
        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        upgradeBtn = findViewById(R.id.upgradeBtn);
        upgradeBtn.setOnClickListener(this);
        upgradeView = findViewById(R.id.upgrade_view);

        upgradeNowView = findViewById(R.id.upgrade_now_view);
        downloadProcessView = findViewById(R.id.upgrade_download_process_view);
        progressBar = findViewById(R.id.upgrade_process);
        downloadText = findViewById(R.id.upgrade_download_text);
        downloadText.setOnClickListener(this);
        upgradeNowBtn = findViewById(R.id.upgradeNowBtn);
        upgradeNowBtn.setOnClickListener(this);
        //更新数据
        try {
            String appVersion = appInfo.optString("appVersion");
            String appUpdateDesc = appInfo.optString("appUpdateDesc", "");
            appInfo.optString("publishTime", "");
            JSONArray platforms = appInfo.optJSONArray("platforms");
            // Each Android entry overwrites downloadUrl and the view state, so the last matching
            // entry wins.
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.getJSONObject(i);
                if ("android".equals(platform.optString("platformCode"))) {
                    //安卓的升级类型  1强制
                    int updateType = platform.optInt("updateType", 2);
                    downloadUrl = platform.optString("downloadUrl", "");
                    // Forced mode shows only the upgradeNowView row and ignores touches outside
                    // the dialog.
                    if (updateType == 1) {
                        setCanceledOnTouchOutside(false);
                        upgradeNowView.setVisibility(View.VISIBLE);
                        upgradeView.setVisibility(View.GONE);
                    } else {
                        setCanceledOnTouchOutside(true);
                        upgradeNowView.setVisibility(View.GONE);
                        upgradeView.setVisibility(View.VISIBLE);
                    }
                    titleText.setText("发现新版本" + appVersion);
                    contentText.setText(appUpdateDesc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //不允许响应返回键
    }

    @Override
    public void onClick(View v) {
        // 取消按钮的点击事件，关闭对话框
        if (v.getId() == R.id.cancelBtn) {
            dismiss();
        }
        if (v.getId() == R.id.upgradeBtn) {
            Log.d("AppUpgrade", "开始下载文件");
            startDownload();
        }
        if (v.getId() == R.id.upgrade_download_text) {
            // apkPath is only non-empty after a completed download, so taps during the download do
            // nothing.
            if (!TextUtils.isEmpty(apkPath)) {
                File apkFile = new File(apkPath);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                Uri data;
                // From Android N, file URIs cannot be handed to other apps. The file is therefore
                // shared through a FileProvider content URI with grant flags, and the authority
                // must match the provider declared as packageName + ".fileprovider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 参数二 清单文件中provider的authorities属性
                    data = FileProvider.getUriForFile(getContext(), context.getPackageName() + ".fileprovider", apkFile);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    data = Uri.fromFile(apkFile);
                }
                i.setDataAndType(data, "application/vnd.android.package-archive");
                // Needed because getContext() is not guaranteed to be an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        }
        if (v.getId() == R.id.upgradeNowBtn) {
            startDownload();
        }
    }

    public final void startDownload() {
        try {
            // Cleared first so a failed attempt ends with an empty result and never reuses a
            // previous file.
            apkPath = "";
            // Remembers which row was visible, so onPostExecute can restore the same one after a
            // failure.
            final View buttonView = upgradeNowView.getVisibility() == View.VISIBLE ? upgradeNowView : upgradeView;
            downloadProcessView.setVisibility(View.VISIBLE);
            upgradeNowView.setVisibility(View.GONE);
            upgradeView.setVisibility(View.GONE);
            // A new task is built for each attempt, because every BaseTask shuts its pool down
            // after one execute().
            BaseTask task = new BaseTask(context) {
                @Override
                public void onPreExecute() {
                }

                @Override
                public String doInBackground(Integer... integers) {
                    final String url = downloadUrl;
                    FileOutputStream fos = null;
                    InputStream is = null;
                    // A millisecond-timestamp name keeps a retry from overwriting an earlier
                    // download in the public Downloads directory.
                    String fileName = System.currentTimeMillis() + ".apk";
                    File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        if (conn.getResponseCode() == 200) { //表示连接成功
                            Log.d("AppUpgrade", "请求成功，继续后面操作");
                            //根据响应获取文件大小
                            int filesize = conn.getContentLength();
                            Log.d("AppUpgrade", "另一个方式获取文件大小:" + conn.getHeaderField("Content-Length"));
                            Log.d("AppUpgrade", "文件总大小:" + filesize);
                            Log.d("AppUpgrade", "待下载文件总大小:" + filesize / 1024);
                            is = conn.getInputStream();
                            Log.d("AppUpgrade", "is.available();:" + is.available());
                            fos = new FileOutputStream(downloadFile);
                            byte[] bytes = new byte[5120];
                            int len = -1;
                            long count = 0;
                            while ((len = is.read(bytes)) != -1) {
                                fos.write(bytes, 0, len);
                                count += len;
                                // Multiplies in long to avoid int overflow. With filesize
                                // 60,000,000 and count 30,000,000, 100L * count is 3,000,000,000,
                                // beyond int range, and the result is 50.
                                int progress = filesize > 0 ? (int) (100L * count / filesize) : 0;
                                Log.d("AppUpgrade", "当前下载进度:" + progress + " , 总大小:" + filesize + " , 已经下载:" + count);
                                // A fresh Message per chunk, because a sent Message belongs to the
                                // queue until it is handled.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = progress;
                                UpgradeDialog.this.handler.sendMessage(msg);
                            }
                            String filePath = downloadFile.getAbsolutePath();
                            Log.d("AppUpgrade", "下载成功");
                            // Written on the worker thread and later read by onClick on the UI
                            // thread.
                            apkPath = filePath;
                            Message msg2 = new Message();
                            msg2.what = 2;
                            UpgradeDialog.this.handler.sendMessage(msg2);
                            fos.close();
                        } else {
                            Log.d("AppUpgrade", "网络请求失败，返回状态码:" + conn.getResponseCode());
                            postToast(UpgradeDialog.this, "升级包下载失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errmsg = "网络请求异常:" + e.getMessage();
                        postToast(UpgradeDialog.this, errmsg);
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            postToast(UpgradeDialog.this, "关闭流异常");
                        }
                    }
                    // Returns an empty string after any failure, because apkPath was cleared
                    // before the task started.
                    return apkPath;
                }

                @Override
                public void onPostExecute(String result) {
                    // An empty result means the download did not finish, so the progress view is
                    // hidden and the saved button row comes back for a retry.
                    if (TextUtils.isEmpty(result)) {
                        //下载失败，恢复按钮以便重试
                        downloadProcessView.setVisibility(View.GONE);
                        buttonView.setVisibility(View.VISIBLE);
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the worker thread, so the ToastRunnable is posted to the main looper rather than
     * run directly.
     */
    public static void postToast(UpgradeDialog dialog, String message) {
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(dialog, message));
    }
}
