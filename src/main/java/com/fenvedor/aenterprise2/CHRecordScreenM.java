/*
 * Drives screen recording from JavaScript as the React Native module "CHRecordScreenM".
 * startRecordScreen measures the screen, asks the system for screen-capture consent, and registers
 * a receiver for the end-of-recording broadcast. When the consent answer reaches onActivityResult,
 * it shows a draggable floating window and starts CHScreenRecordService with the screen width,
 * height and density. The window's left button resolves the start promise, bringing the app
 * forward first if needed; its right button broadcasts a capture request and plays a sound.
 * recordScreenFinished stops the service and removes the window, and the receiver resolves the end
 * promise with video paths and cached image records, so JavaScript must set the success-start and
 * end promises before consent returns and before that broadcast arrives.
 */
package com.fenvedor.aenterprise2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cc.quanerex.cache.Cache;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.fenvedor.aenterprise2.bean.RecordImageInfo;
import com.fenvedor.aenterprise2.config.Config;
import com.fenvedor.aenterprise2.packageclass.BootBroadcastReceiver;
import com.fenvedor.aenterprise2.packageclass.CHAnimation;
import com.fenvedor.aenterprise2.packageclass.CHScreenRecordService;
import com.fenvedor.aenterprise2.packageclass.WindowPermissionCheck;
import com.fenvedor.aenterprise2.utils.NotchScreenUtil;
import com.fenvedor.aenterprise2.utils.SystemHelper;
import com.fenvedor.aenterprise2.utils.SystemUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class CHRecordScreenM extends ReactContextBaseJavaModule implements ActivityEventListener {

  //录屏开始回调
  public Promise startrecordScreenCallBack;

  /**
   * Set by recordScreenFinished and resolved by recordEndReceiver with the recording results.
   */
  public Promise endrecordScreenCallBack;

  /**
   * Set by recordScreenSuccessStart; resolved or rejected in onActivityResult depending on the
   * consent answer.
   */
  public Promise recordScreenSuccessStartCallBack;

  /**
   * Filled by getScreenBaseInfo and passed with the width and height as extras to
   * CHScreenRecordService.
   */
  private int mScreenDensity;

  private LinearLayout linearLayout = null;

  private Button showWinBtn = null;

  private AssetManager assetManager;


  /**
   * 屏幕参数信息
   */
  private int mScreenHeight;
  /**
   * Screen width in pixels; the height field next to it holds the display height minus any notch
   * height.
   */
  private int mwidth;

  /**
   * Android api获取录屏需要的管理类
   */
  private MediaProjectionManager mMediaProjectionManager;

  // 窗口管理
  private static WindowManager windowManager = null;
  // 布局文件
  private static LinearLayout floatLayout = null;

  //开始录屏按钮
  private static LinearLayout leftLinerLayout = null;
  //停止录屏按钮
  private static LinearLayout rightLinerLayout = null;


  /**
   * Layout params of the floating window; the touch listener moves the window by changing this
   * same object and reapplying it.
   */
  private WindowManager.LayoutParams lp = null;

  private ReactApplicationContext chContext;

  /**
   * Set in showWin and read by openOtherApp, so openOtherApp relies on the window having been
   * shown first.
   */
  private Context applicationContext;

  //录屏广播
  private String STARTRECORD_NOTI = "STARTRECORD_NOTI";

  //接收开始录屏
  private boolean isRecordBtnClick;

  /**
   * Registers for activity results so that onActivityResult receives the screen-capture consent
   * answer.
   */
  public CHRecordScreenM(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    this.chContext = reactContext;
    reactContext.addActivityEventListener(this);
  }



  @ReactMethod
  public void startRecordScreen(boolean isBtnClick,Promise callback) {
    // Order matters: getScreenBaseInfo creates mMediaProjectionManager, which startScreenRecord
    // needs to build the consent intent. The end receiver is registered as not exported, so only
    // broadcasts from this app reach it; it is unregistered on its first delivery, or in
    // onActivityResult when consent is refused.
    this.isRecordBtnClick = isBtnClick;
    getScreenBaseInfo();
    startScreenRecord();
    intentFilter = new IntentFilter();
    intentFilter.addAction("com.proof.recordscreenendReceiver");
    ContextCompat.registerReceiver(getCurrentActivity(), recordEndReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    startrecordScreenCallBack = callback;
  }

  @ReactMethod
  public void recordScreenSuccessStart(Promise callback) {
    recordScreenSuccessStartCallBack = callback;
  }

  //检测录屏权限
  @ReactMethod
  public void checkScreenPermission(Promise callback) {
    // Resolves when WindowPermissionCheck.checkPermission returns true for the current activity,
    // and rejects otherwise.
    boolean result = WindowPermissionCheck.checkPermission(getCurrentActivity());
    if (result) {
      callback.resolve("成功");
    } else {
      callback.reject("获取录屏权限失败");
    }
  }
  //结束录屏
  @ReactMethod
  public void recordScreenFinished(Promise callback) {
    endrecordScreenCallBack = callback;
    // The recording service is stopped first; the getParent check skips removal when the window
    // was never added or has already been removed.
    stopScreenRecord();
    // 删除view
    if (floatLayout != null && floatLayout.getParent() != null) {
      windowManager.removeView(floatLayout);
    }

  }

  //开启录屏
  private void startScreenRecord() {
    // The system shows its capture consent screen, and the answer comes back through
    // onActivityResult under Config.RECORDSCREEEN_CODE.
    Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
    getCurrentActivity().startActivityForResult(captureIntent, Config.RECORDSCREEEN_CODE);
  }

  @ReactMethod
  public void stopRecordScreen() {
    // Resolves the start promise directly, the same promise that the floating window's left button
    // resolves.
    startrecordScreenCallBack.resolve("录屏结束");
  }

  //停止录屏
  private void stopScreenRecord(){
    // Stops CHScreenRecordService by its class and shows a short toast.
    Intent stopIntent = new Intent(getCurrentActivity(), CHScreenRecordService.class);
    getCurrentActivity().stopService(stopIntent);
    Toast.makeText(getCurrentActivity(), "录屏成功", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Other request codes are ignored. On RESULT_OK the floating window is shown, and the consent
    // result and data are forwarded to CHScreenRecordService with the measured screen values
    // before the success-start promise resolves. On refusal the end receiver registered in
    // startRecordScreen is unregistered and that promise rejects.
    if (requestCode == Config.RECORDSCREEEN_CODE) {
      Activity mactivity= getCurrentActivity();
      if(resultCode == mactivity.RESULT_OK){
        showWin();
        Intent service = new Intent(getCurrentActivity(), CHScreenRecordService.class);
        service.putExtra("resultCode", resultCode);
        service.putExtra("resultData", data);
        service.putExtra("mwidth",mwidth);
        service.putExtra("mScreenHeight",mScreenHeight);
        service.putExtra("mScreenDensity",mScreenDensity);
        getCurrentActivity().startService(service);
        recordScreenSuccessStartCallBack.resolve("开始成功");
        Toast.makeText(getCurrentActivity(), "录屏开始", Toast.LENGTH_SHORT).show();
      }else{
        mactivity.unregisterReceiver(recordEndReceiver);
        recordScreenSuccessStartCallBack.reject("录屏失败");
      }
    }
  }

  //获取屏幕信息
  private void getScreenBaseInfo() {
    // Measures the display in pixels. When the notch check matches the device, element 1 of the
    // notch size array is subtracted from the height: a 2340 px display with an 80 px notch
    // records 2260 px.
    DisplayMetrics metrics = new DisplayMetrics();
    getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int y = 0;
      //华为手机获取刘海屏高度
    if (NotchScreenUtil.isHuaweiScreenHasGroove(getReactApplicationContext())) {
      int[] notchSizeArray = NotchScreenUtil.getHuaweiNotchSize(getReactApplicationContext());
      y = notchSizeArray[1];
    }

    this.mwidth = metrics.widthPixels;
    this.mScreenHeight = metrics.heightPixels - y;
    this.mScreenDensity = metrics.densityDpi;
    // Fetched here rather than in the constructor, so startScreenRecord depends on this method
    // having run first.
    this.mMediaProjectionManager = (MediaProjectionManager) getCurrentActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
  }

  //显示悬浮窗
  private void showWin() {
      // windowManager is static and is created only once, from the application context, while
      // floatLayout and the two button layouts are inflated again on each call.
      Activity mactivity= getCurrentActivity();
      applicationContext = mactivity.getApplication();
      LayoutInflater inflater = LayoutInflater.from(applicationContext);
      if (windowManager == null) {
          windowManager = (WindowManager) (applicationContext.getSystemService(Context.WINDOW_SERVICE));
      }

      floatLayout = (LinearLayout) inflater.inflate(R.layout.float_window_small, null);//新建悬浮窗控件

      ImageView rndImg = floatLayout.findViewById(R.id.roundImageV);//找到新建窗口中的控件
    leftLinerLayout = floatLayout.findViewById(R.id.leftLinerLayout);
    rightLinerLayout = floatLayout.findViewById(R.id.rightLinerLayout);

      //添加动画
      CHAnimation.alphaAnimation(rndImg);

      //新建布局属性
      lp = new WindowManager.LayoutParams();
      // TYPE_APPLICATION_OVERLAY draws above other apps and needs the overlay permission;
      // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath the bubble.
      lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; //设置类型
      lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN; //设置标识
      // With LEFT | CENTER_VERTICAL gravity, x is an offset from the left edge and y an offset
      // from the vertical centre, so the bubble starts 10 px in and 50 px below centre.
      lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;   //设置重心
      lp.x = 10;   //设置x坐标
      lp.y = 50;    //设置y坐标
      lp.width = WindowManager.LayoutParams.WRAP_CONTENT;    //设置宽度
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    //设置高度
      lp.format = PixelFormat.TRANSLUCENT;      //设置格式

      //添加新建窗口到屏幕，floatLayout为要添加的新建窗口，此处为一个LinerLayout
      try {
          // If the view cannot be added, for example when the overlay permission is missing, the
          // start promise rejects.
          windowManager.addView(floatLayout, lp);
      } catch (Exception e) {
        startrecordScreenCallBack.reject("录屏失败");
      }

  //开始摄像
  leftLinerLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // When the app is not in the foreground, it tries to move its task to the front and launch
      // its launcher activity first; the start promise resolves in both branches.
      boolean isTop = isRunForeground();
      if(isTop){
        startrecordScreenCallBack.resolve("成功");
      }else{
        setTopApp(getCurrentActivity());
        openOtherApp();
        startrecordScreenCallBack.resolve("成功");
      }
    }
  })                            ;
      // One intent is built per showWin call and reused by every right-button click.
      Intent intent =     new Intent("com.proof.CaptureReceiver");
      // Both buttons accept clicks only when startRecordScreen was called with isBtnClick true.
      leftLinerLayout.setEnabled(isRecordBtnClick);
      rightLinerLayout.setEnabled(isRecordBtnClick);
  rightLinerLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      //发送广播指令
      getCurrentActivity().sendBroadcast(intent);
      //播放音效
      playSound();
    }
  });
      //悬浮窗移动动画
      moveAnimation();
    }


  private void playSound() {
    // A new MediaPlayer on each click; it is released when playback completes, or right away if
    // loading the raw resource throws.
    MediaPlayer mediaPlayer  = new MediaPlayer();
      assetManager = getReactApplicationContext().getAssets();
    try {
      AssetFileDescriptor assetFileDescriptor = getCurrentActivity().getResources().openRawResourceFd(R.raw.sound11080);
      mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
      mediaPlayer.setOnCompletionListener(MediaPlayer::release);
      mediaPlayer.prepare();
      mediaPlayer.start();
    } catch (IOException e) {
      e.printStackTrace();
      mediaPlayer.release();
    }
  }

  //动画效果
  private void moveAnimation() {
      //悬浮窗移动动画
      floatLayout.setOnTouchListener(new View.OnTouchListener() {
          // lastX and lastY hold the previous raw touch point, so each move adds only the change
          // since the last event: moving from x 200 to 215 shifts the window 15 px right.
          private int lastX, lastY;
          private long lastDownTime;
          private WindowManager.LayoutParams mlp = lp;

          @Override
          public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                      lastDownTime = System.currentTimeMillis();
                      lastX = (int) event.getRawX();
                      lastY = (int) event.getRawY();
                      return true;
                  case MotionEvent.ACTION_MOVE:
                      float x = event.getRawX();
                      float y = event.getRawY();
                      int dx = (int) (x - lastX);
                      int dy = (int) (y - lastY);
                      mlp.x = mlp.x + dx;
                      mlp.y = mlp.y + dy;
                      lastX = (int) x;
                      lastY = (int) y;
                      windowManager.updateViewLayout(floatLayout, mlp);
                      break;
                  case MotionEvent.ACTION_UP:
                      // A release within 300 ms of ACTION_DOWN counts as a tap and calls
                      // performClick on the layout.
                      if (System.currentTimeMillis() - lastDownTime <= 300) {
                          floatLayout.performClick();
                      }
                      //贴边
                      DisplayMetrics dm = new DisplayMetrics();
                      windowManager.getDefaultDisplay().getMetrics(dm);
                      // Snaps to the nearer side based on the last touch x: the left half sets x
                      // to 10, otherwise x becomes widthPixels minus 120, so a 1080 px wide screen
                      // gives 960.
                      if (lastX < dm.widthPixels / 2) {
                          mlp.x = 10;
                          windowManager.updateViewLayout(floatLayout, mlp);
                      } else {
                          mlp.x = dm.widthPixels - 120 ;
                          windowManager.updateViewLayout(floatLayout, mlp);
                      }
                      break;
              }
              // DOWN returns true so that the rest of the gesture is delivered; MOVE and UP fall
              // through to false.
              return false;
          }
      });
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Only prints a marker to stdout.
    System.out.println("进来了");
  }

  private IntentFilter intentFilter;

  //广播监听录屏状态
  BootBroadcastReceiver recordEndReceiver = new BootBroadcastReceiver() {
    List<RecordImageInfo> imageInfo;
    String videoPathString;
    String videoContentPathString;
    @Override
    public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      // Unregisters on the first delivery, so a later recording needs startRecordScreen to
      // register it again. Builds {videoPathString, videoContentPathString, imageInfo: [{filePath,
      // fileUri, timestamp}]} from the intent extras and the "imageInfo" list in Cache, then
      // resolves the end promise with it.
      context.unregisterReceiver(this);
      Bundle bundle = intent.getExtras();
      videoPathString = bundle.getString("videoPathString");
      videoContentPathString = bundle.getString("videoContentPathString");
      imageInfo = Cache.with(context).getCacheList("imageInfo",RecordImageInfo.class);
      WritableMap resultWritableMap = Arguments.createMap();
      WritableArray writableArray = Arguments.createArray();
      for(RecordImageInfo i : imageInfo){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("filePath",i.filePath);
        writableMap.putString("fileUri",i.fileUri);
        writableMap.putString("timestamp",i.timestamp);
        writableArray.pushMap(writableMap);
      }
      resultWritableMap.putString("videoPathString",videoPathString);
      resultWritableMap.putString("videoContentPathString",videoContentPathString);
      resultWritableMap.putArray("imageInfo",writableArray);
      endrecordScreenCallBack.resolve(resultWritableMap);
    }


  };

  /**
   * 是否位于后台
   */
  public static boolean isRunBackground(Context mContext) {
    // Decides on the first process named after the package: true only for IMPORTANCE_BACKGROUND,
    // and false for any other importance or when no process matches.
    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(mContext.getPackageName())) {
        int importance = appProcess.importance;
        //表示进程位于后台
        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * 判断app的前后台位置
   */
  public boolean isRunForeground() {
    // A null process list counts as not in the foreground; otherwise true only when a process
    // named after the package has IMPORTANCE_FOREGROUND.
    Context context = this.getReactApplicationContext();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    //获取包名
    String currentPackageName = context.getPackageName();
    // 此方法来判断是否处于前台
    List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
    if (null == appProcessInfoList) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
      if (appProcessInfo.processName.equals(currentPackageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }
  /**
   * 判断app的前后台位置
   */
  public static boolean isRunningForeground(Context context) {
    // Same test as isRunForeground, but it matches the processName from ApplicationInfo and takes
    // any Context, so the static setTopApp can call it.
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    String packageName = context.getApplicationInfo().processName;
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 将app的页面置于栈的最顶层
   */
  public static void setTopApp(Context context) {
    //判断app是否在前台
    boolean isForegroud = isRunningForeground(context);
    if (isForegroud) {
      return;
    }
    // Scans up to 100 running tasks and moves the first one whose top activity belongs to this
    // package to the front.
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(100);
    for (ActivityManager.RunningTaskInfo appTask : appTasks) {
      if (appTask.topActivity.getPackageName().equals(context.getPackageName())) {
        activityManager.moveTaskToFront(appTask.id, 0);
        //moveTaskToFront()方法需要“android.permission.REORDER_TASKS”权限
        return;
      }
    }
  }

  private void openOtherApp() {
    // Looks up the launcher activity of the package named by SystemUtils and starts it in a new
    // task. iterator.next throws on an empty match list; that exception, like any other here, is
    // caught and ignored, so a failed launch is silent.
    String pkgName =  SystemUtils.getPackageName(applicationContext);
    try {
      PackageInfo pInfo = getCurrentActivity().getPackageManager().getPackageInfo(pkgName, 0);
      Intent resolveIntent = new Intent();
      resolveIntent.setAction(Intent.ACTION_MAIN);
      resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      resolveIntent.setPackage(pInfo.packageName);
      resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      List<ResolveInfo> resolveInfoList = getCurrentActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
      Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
      // 只启动第一个匹配的入口Activity
      ResolveInfo resolveinfo = iterator.next();
      if (resolveinfo != null) {
        String packageName = resolveinfo.activityInfo.packageName;
        String className = resolveinfo.activityInfo.name;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        getCurrentActivity().startActivity(intent);
      }
    } catch (Exception e) {
    }
  }

  private void startLocalApp(String pkgName) {
    // Launches the package's launch intent when SystemHelper reports it installed, and otherwise
    // shows a toast.
    if (SystemHelper.appIsExist(getCurrentActivity(), pkgName)) {
      Intent intent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.setAction(Intent.ACTION_MAIN);
      getCurrentActivity().startActivity(intent);
    } else {
      Toast.makeText(getReactApplicationContext(), "被启动的 APP 未安装", Toast.LENGTH_SHORT).show();
    }
  }

  @Nonnull
  @Override
  public String getName() {
    return "CHRecordScreenM";
  }
}
