/*
 * Exposes a React Native module, registered to JavaScript as "SCCACloudWalk", that starts a face
 * SDK, runs liveness and best-face capture, and captures ID card and bank card photos for server
 * recognition. Each bridge method stores its JavaScript callbacks in fields or captures them, then
 * launches an SDK screen or activity. Results return through an SDK FrontLiveCallback or through
 * onActivityResult, which loads the saved photo and hands it to doIdCardOcr or doBankCardOcr. The
 * callback and bitmap fields are overwritten by every new request, so only the latest request of
 * each kind is answered. init should run first, because it fills the static Bulider.licence that
 * liveness capture reads.
 */
package cn.com.torromex.facesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.libproject.BestFaceActivity;
import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveActivity;
import cn.cloudwalk.libproject.callback.FrontLiveCallback;
import cn.cloudwalk.libproject.net.HttpManager;
import cn.cloudwalk.libproject.util.Base64Util;
import cn.cloudwalk.libproject.util.ImgUtil;
import cn.com.torromex.cloudwalk.lib.ActivityUtils;
import cn.com.torromex.cloudwalk.lib.BankCardOcrActivity;
import cn.com.torromex.cloudwalk.lib.IdCardOcrActivity;
import cn.com.torromex.facesdk.config.ErrorCode;
import cn.com.torromex.facesdk.config.FaceSDKConfig;
import cn.com.torromex.facesdk.permissions.PermissionCheck;
import cn.com.torromex.facesdk.utils.LogUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as an ActivityEventListener so that the results of screens launched with
 * startActivityForResult come back to onActivityResult below.
 */
public class FaceModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private ReactApplicationContext reactContext;
    private static final String MODULE_NAME = "SCCACloudWalk";

    /**
     * Produces a twelve-digit stamp, from two-digit year through seconds, which getSaveFilePath
     * appends to the capture folder name.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");


    /**
     * SDK action codes for the next liveness run; faceLiveness replaces the list on each call and
     * startLiveFrontService passes it to the builder.
     */
    ArrayList<Integer> liveList = new ArrayList<>();
    PermissionCheck permissionCheck;

    /**
     * Decoded from the file path returned by the ID card screen and read by doIdCardOcr; each new
     * front capture replaces it.
     */
    Bitmap frontBitmap;

    /**
     * Same role as frontBitmap, for the back side; doIdCardOcr reads it for any position other
     * than "front".
     */
    Bitmap backBitmap;


    public CloudwalkSDK cloudwalkSDK;


    /**
     * Adding the activity listener here is what routes the card capture results into
     * onActivityResult for the module's whole lifetime.
     */
    public FaceModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        LogUtils.debug("初始化云从SDK");
        reactContext.addActivityEventListener(this);

        permissionCheck = new PermissionCheck();
        cloudwalkSDK = new CloudwalkSDK();
    }

    /**
     * Activity used to launch every capture screen and to ask for permissions; it is whatever
     * activity is current when the bridge method runs.
     */
    @NonNull
    public Activity getActivity() {
        return getCurrentActivity();
    }

    public Context getContext() {
        return getReactApplicationContext();
    }

    /**
     * Stores the licence and server address in Bulider's static fields before calling cwInit. A
     * return value of 0 calls success with an empty string; any other value calls error with
     * CLOUD_INIT_ERROR's code and message.
     */
    @ReactMethod
    public void init(String baseUrl, String licence, Callback success, Callback error) {
        LogUtils.debug("正在初始化");

        Bulider.licence = licence;
        Bulider.baseUrl = baseUrl;


        int result = cloudwalkSDK.cwInit(getContext(), Bulider.licence);
        LogUtils.debug("初始化结果:" + result);
        if (result == 0)
            success.invoke("");
        else {
            setErrorMsg(error, ErrorCode.CLOUD_INIT_ERROR);
        }
    }

    /**
     * Held in fields because the result arrives later, either from the permission listener or from
     * the SDK's liveness callback.
     */
    private Callback liveFrontSuccessCallBack;
    private Callback liveFrontErrorCallBack;

    /**
     * Converts action names to SDK codes through getLiveType. Unknown names and non-string entries
     * find no entry and are skipped, and duplicates are kept, so ["Eye", "Blink", "HeadUp"] yields
     * [1004, 1002].
     */
    @ReactMethod
    public void faceLiveness(ReadableArray livenessType, Callback success, Callback error) {
        LogUtils.debug("livenessType.length:" + (livenessType == null ? 0 : livenessType.toArrayList().size()));
        liveList = new ArrayList<>();
        if (livenessType != null) {

            for (Object type : livenessType.toArrayList()) {
                LogUtils.debug("设置活体检测动作：" + type);
                Integer code = getLiveType().get(type);
                if (code != null) {
                    liveList.add(code);
                }
            }

        }
        // A null array, an empty array, or one with no known names falls back to four actions,
        // which are Eye, Mouth, HeadRight and HeadLeft in getLiveType's table.
        if (liveList.size() == 0) {
            liveList.add(1004);
            liveList.add(1005);
            liveList.add(1001);
            liveList.add(1000);
        }
        //存储数据
        liveFrontSuccessCallBack = success;
        // Both callbacks must be stored before the permission check, because the listener may fire
        // later and reads these fields, not the parameters.
        liveFrontErrorCallBack = error;

        // When checkPermission returns true the capture starts at once; otherwise startup waits
        // for the listener's permission result.
        boolean result = permissionCheck.checkPermission(getActivity(), new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // An empty result array counts as denied, and every entry must be
                // PERMISSION_GRANTED. For example, [GRANTED, DENIED] gives false and sends the
                // error callback the camera or storage message.
                boolean granted = grantResults.length > 0;
                for (int grant : grantResults) {
                    granted &= grant == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    startLiveFrontService();
                } else {
                    setErrorMsg(liveFrontErrorCallBack, ErrorCode.SCCA_LOCAL_ERROR, "没有相机或存储权限，请开启后重试!");
                }
                return true;
            }
        });
        if (result) {
            startLiveFrontService();
        }


    }

    /**
     * 开始人脸检测识别
     */
    private void startLiveFrontService() {
        // Builds a liveness session from the stored licence and liveList, with a new timestamped
        // save folder, and opens LiveActivity. The outcome comes back only through
        // onFrontLivessFinished.
        Bulider bulider = new Bulider();
        bulider.setLicence(Bulider.licence).
                setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bestFrame, String bestFrameKey, byte[] nextFrame, String nextFrameKey, byte[] photoFrame, boolean isFrontHackPreLive) {
                        LogUtils.debug("检测完毕!!!!");
                        bulider.setFaceResult(getContext(), 5, 0, "", "");
                        // Success requires the live flag plus both best and next frames with
                        // non-empty keys. A live result without them gives
                        // FRONT_LIVE_NO_DATA_ERROR, and a non-live result gives
                        // FRONT_LIVE_NOT_LIVE_ERROR.
                        if (isFrontHackPreLive) {
                            LogUtils.debug("当前检测到是活体");
                            if (bestFrame != null && bestFrameKey != null && !TextUtils.isEmpty(bestFrameKey) && nextFrame != null && nextFrameKey != null && !TextUtils.isEmpty(nextFrameKey)) {

                                // Base64.DEFAULT inserts line breaks every 76 characters, so
                                // JavaScript receives wrapped strings.
                                String bestFace = Base64.encodeToString(bestFrame, Base64.DEFAULT);
                                String nextFace = Base64.encodeToString(nextFrame, Base64.DEFAULT);
                                String bestImage = Base64.encodeToString(photoFrame, Base64.DEFAULT);

                                // The success map holds three keys: bestface and nextface come
                                // from the two frames, and bestImage comes from the photo frame.
                                WritableNativeMap returnResult = new WritableNativeMap();
                                returnResult.putString("bestface", bestFace);
                                returnResult.putString("nextface", nextFace);
                                returnResult.putString("bestImage", bestImage);
                                liveFrontSuccessCallBack.invoke(returnResult);
                            } else {
                                LogUtils.debug("没有获取到活体照片信息，请重试!!!");
                                setErrorMsg(liveFrontErrorCallBack, ErrorCode.FRONT_LIVE_NO_DATA_ERROR);
                            }
                        } else {
                            LogUtils.debug("当前检测到非活体，请重试!!!");
                            setErrorMsg(liveFrontErrorCallBack, ErrorCode.FRONT_LIVE_NOT_LIVE_ERROR);
                        }
                    }
                }).
                isFrontHack(true).
                isServerLive(false).
                isResultPage(false).
                setPublicFilePath(getSaveFilePath()).
                setLives(liveList, 3, true, false, 2).
                setLiveTime(8).
                startActivity(getActivity(), LiveActivity.class);
    }


    /**
     * Opens BestFaceActivity and returns only the photo frame, encoded with Base64Util under the
     * key bestface. The live flag and the two motion frames are ignored.
     */
    @ReactMethod
    public void bestFace(Callback success, Callback error) {

        Bulider bulider = new Bulider();
        bulider.setFrontLiveFace(new FrontLiveCallback() {

            @Override
            public void onFrontLivessFinished(byte[] optimalMotionFrame, String optimalMotionFrameKey, byte[] optimalActionFrame, String optimalActionFrameKey, byte[] imageFrame, boolean isFrontHackPreLive) {
                LogUtils.debug("最佳照片获取成功！");
                bulider.setFaceResult(getActivity(), 5, 0, "", "");
                String headImage = Base64Util.encode(imageFrame);
                WritableNativeMap returnResult = new WritableNativeMap();
                returnResult.putString("bestface", headImage);
                success.invoke(returnResult);
            }
        }).
                isResultPage(false).
                isServerLive(false).
                isFrontHack(true).
                startActivity(getActivity(), BestFaceActivity.class);
    }


    ///身份证识别start
    private Callback idCardOcrSuccessCallBack;
    private Callback idCardOcrErrorCallBack;


    /**
     * "front" sets ocr_flag to 1 and uses the front request code, and "back" sets it to 0 and uses
     * the back request code. Any other value reports ID_CARD_OCR_PARAM_ERROR without opening a
     * screen. The success callback later receives the captured image as Base64, not recognized
     * fields.
     */
    @ReactMethod
    public void idCardOcr(String position, Callback success, Callback error) {
        idCardOcrSuccessCallBack = success;
        idCardOcrErrorCallBack = error;
        LogUtils.debug("身份证拍照识别中:[]" + position);
        Intent idCardOcrIntent = new Intent(getActivity(), IdCardOcrActivity.class);
        if ("front".equals(position)) {
            LogUtils.debug("开始进行身份证正面拍照识别");
            idCardOcrIntent.putExtra("ocr_flag", 1);
            getActivity().startActivityForResult(idCardOcrIntent, FaceSDKConfig.IDCARD_OCR_FRONT_REQ);
        } else if ("back".equals(position)) {
            LogUtils.debug("开始进行身份证反面拍照识别");
            idCardOcrIntent.putExtra("ocr_flag", 0);
            getActivity().startActivityForResult(idCardOcrIntent, FaceSDKConfig.IDCARD_OCR_BACK_REQ);
        } else {
            setErrorMsg(error, ErrorCode.ID_CARD_OCR_PARAM_ERROR);
        }
    }


    /**
     * Sends a Base64 image to the server through sccaIDOcr with a fresh request id. The worker
     * thread posts straight to the UI thread, so the request call itself is made on the main
     * thread. The callbacks are captured parameters, not fields, so overlapping calls each keep
     * their own.
     */
    @ReactMethod
    public void getCradInfoWithidCardImage(String position, String base64Img, Callback success, Callback error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //将Runnable的运行放入主线程
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug("身份证图片发送到服务器进行OCR识别!!!");
                        HttpManager.sccaIDOcr(base64Img, ActivityUtils.getRequestId(), new HttpManager.DataCallBack() {
                            @Override
                            public void requestFailure(String message) {
                                LogUtils.debug("身份证OCR识别错误:" + message);
                                setErrorMsg(error, ErrorCode.CLOUD_ERROR, message);
                            }

                            @Override
                            public void requestSucess(JSONObject jsonObject) {
                                LogUtils.debug("身份证OCR识别结果:" + jsonObject.toString());
                                // optInt returns 0 when result_code is absent, so a reply without
                                // it takes the success branch. optString likewise yields empty
                                // strings for missing body fields.
                                int resultCode = jsonObject.optInt("result_code");
                                if (resultCode == 0) {
                                    JSONObject body = jsonObject.optJSONObject("body");

                                    WritableNativeMap map = new WritableNativeMap();

                                    // "front" returns the seven front-side fields; any other
                                    // position, including a misspelled one, returns the three
                                    // back-side fields.
                                    if ("front".equals(position)) {
                                        map.putString("name", body.optString("name"));
                                        map.putString("address", body.optString("address"));
                                        map.putString("idCard", body.optString("idCard"));
                                        map.putString("birth", body.optString("birth"));
                                        map.putString("sex", body.optString("sex"));
                                        map.putString("nation", body.optString("nation"));
                                        map.putString("faceImage", body.optString("faceImage"));
                                    } else {
                                        map.putString("expireDate", body.optString("expireDate"));
                                        map.putString("organization", body.optString("organization"));
                                        map.putString("signDate", body.optString("signDate"));

                                    }
                                    success.invoke(map);

                                } else {
                                    // A non-zero result code passes the server's result_msg as the
                                    // message, under SCCA_SERVIER_REQUEST_ERROR's code.
                                    String result_message = jsonObject.optString("result_msg");
                                    setErrorMsg(error, ErrorCode.SCCA_SERVIER_REQUEST_ERROR, result_message);
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * Called only from onActivityResult once the matching bitmap has been decoded. It compresses
     * the bitmap to JPEG at quality 90 and hands the Base64 text to the success callback;
     * recognition is left to getCradInfoWithidCardImage.
     */
    private void doIdCardOcr(String position) {
        Bitmap bitmap = null;
        if ("front".equals(position))
            bitmap = frontBitmap;
        else
            bitmap = backBitmap;

        byte[] szImgBuf = ImgUtil.bitmapToByte(bitmap, Bitmap.CompressFormat.JPEG, 90);
        String base64 = Base64.encodeToString(szImgBuf, Base64.DEFAULT);

        if (base64 != null) {
            idCardOcrSuccessCallBack.invoke(base64);
        } else {
            setErrorMsg(idCardOcrErrorCallBack, ErrorCode.SCCA_SERVIER_REQUEST_ERROR, "获取图片失败");
        }
    }


    ///身份证识别end


    /////////识别银行卡start
    private Callback bankCardOcrSuccessCallBack;
    private Callback bankCardOcrErrorCallBack;
    Bitmap bankCardBitmap;

    /**
     * Opens the bank card capture screen with auto ratio off. The photo returns to
     * onActivityResult, which calls doBankCardOcr to recognize it on the server.
     */
    @ReactMethod
    public void bankCardOcr(Callback success, Callback error) {
        LogUtils.debug("银行卡开始识别");
        bankCardOcrSuccessCallBack = success;
        bankCardOcrErrorCallBack = error;
        Intent bankIntent = new Intent(getActivity(), BankCardOcrActivity.class);
        bankIntent.putExtra("BANKCARD_AUTO_RATIO", false);
        getActivity().startActivityForResult(bankIntent, FaceSDKConfig.BANKCARD_OCR_BACK_REQ);

    }

    /**
     * Reads bankCardBitmap when the posted runnable runs, not when this method is called. On
     * result code 0 it returns four card fields, and on failure it uses the stored bank card error
     * callback.
     */
    private void doBankCardOcr() {
        LogUtils.debug("银行卡图片发送到服务器进行OCR识别!!!");
        //bitmap2String转base64
        new Thread(new Runnable() {
            @Override
            public void run() {
                //将Runnable的运行放入主线程
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        byte[] szImgBuf = ImgUtil.bitmapToByte(bankCardBitmap, Bitmap.CompressFormat.JPEG, 90);
                        String base64 = Base64.encodeToString(szImgBuf, Base64.DEFAULT);
                        HttpManager.sccaBankOcr(base64, ActivityUtils.getRequestId(), new HttpManager.DataCallBack() {
                            @Override
                            public void requestFailure(String error) {
                                LogUtils.debug("银行卡OCR识别错误:" + error);
                                setErrorMsg(bankCardOcrErrorCallBack, ErrorCode.CLOUD_ERROR, error);
                            }

                            @Override
                            public void requestSucess(JSONObject jsonObject) {
                                LogUtils.debug("银行卡OCR识别结果:" + jsonObject.toString());
                                // As with ID cards, a missing result_code reads as 0 and takes the
                                // success branch.
                                int resultCode = jsonObject.optInt("result_code");
                                if (resultCode == 0) {
                                    JSONObject body = jsonObject.optJSONObject("body");

                                    WritableNativeMap map = new WritableNativeMap();
                                    map.putString("bankCardNo", body.optString("bankCardNo"));
                                    map.putString("bankName", body.optString("bankName"));
                                    map.putString("bankCardType", body.optString("bankCardType"));
                                    map.putString("bankCardName", body.optString("bankCardName"));

                                    bankCardOcrSuccessCallBack.invoke(map);

                                } else {
                                    String result_message = jsonObject.optString("result_msg");
                                    setErrorMsg(bankCardOcrErrorCallBack, ErrorCode.SCCA_SERVIER_REQUEST_ERROR, result_message);
                                }

                            }
                        });


                    }
                });

            }
        }).start();
    }
    ////////////////////////识别银行卡end


    public String getSaveFilePath() {
        // The stamp is joined to "facesdk" without a separator, so each run gets a sibling folder
        // under "scca" such as "facesdk" plus twelve digits. Two calls within the same second get
        // the same path.
        String file_path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("scca").append(File.separator).append("facesdk").append(sdf.format(new Date())).toString();
        File file = new File(file_path);
        // mkdirs also creates a missing "scca" parent.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file_path;
    }

    /**
     * Required by ActivityEventListener; this module has no use for new intents.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Receives results from every activity in the app, so unrelated request codes fall through all
     * branches untouched. A cancelled or failed capture still answers the pending ID or bank card
     * error callback, so JavaScript always hears back for these three request codes.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.debug("回调数据:requestCode:" + requestCode + "   resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FaceSDKConfig.IDCARD_OCR_FRONT_REQ) {
                //身份证正面拍照
                String frontPath = data.getStringExtra(IdCardOcrActivity.FILEPATH_KEY);
                LogUtils.debug("身份证正面拍照返回数据:" + frontPath);
                // An empty path and a file that fails to decode both report ID_CARD_OCR_PIC_ERROR,
                // so JavaScript cannot tell the two apart.
                if (TextUtils.isEmpty(frontPath)) {
                    setErrorMsg(idCardOcrErrorCallBack, ErrorCode.ID_CARD_OCR_PIC_ERROR);
                } else {

                    frontBitmap = ImgUtil.getBitmapByPath(frontPath);
                    if (frontBitmap == null) {
                        setErrorMsg(idCardOcrErrorCallBack, ErrorCode.ID_CARD_OCR_PIC_ERROR);
                    } else {
                        doIdCardOcr("front");
                    }
                }
            } else if (requestCode == FaceSDKConfig.IDCARD_OCR_BACK_REQ) {
                //身份证反面拍照
                String backPath = data.getStringExtra(IdCardOcrActivity.FILEPATH_KEY);

                LogUtils.debug("身份证反面拍照返回数据:" + backPath);
                if (TextUtils.isEmpty(backPath)) {
                    LogUtils.debug("身份证反面识别为空!");
                    setErrorMsg(idCardOcrErrorCallBack, ErrorCode.ID_CARD_OCR_PIC_ERROR);
                } else {
                    backBitmap = ImgUtil.getBitmapByPath(backPath);
                    if (backBitmap == null) {
                        setErrorMsg(idCardOcrErrorCallBack, ErrorCode.ID_CARD_OCR_PIC_ERROR);
                    } else {
                        doIdCardOcr("back");
                    }
                }
            }//身份证识别 end的
            else if (requestCode == FaceSDKConfig.BANKCARD_OCR_BACK_REQ) {

                LogUtils.debug("银行卡识别返回开始处理");
                // The bank card screen returns its path under a literal extra name, whereas the ID
                // card screen uses its FILEPATH_KEY constant.
                String path = data.getStringExtra("bankCardFilePath");
                if (TextUtils.isEmpty(path)) {
                    LogUtils.debug("银行卡识别返回为空");
                    setErrorMsg(bankCardOcrErrorCallBack, ErrorCode.BANK_CARD_OCR_PIC_NULL_ERROR);
                } else {
                    bankCardBitmap = ImgUtil.getBitmapByPath(path);
                    if (bankCardBitmap == null) {
                        setErrorMsg(bankCardOcrErrorCallBack, ErrorCode.BANK_CARD_OCR_PIC_NULL_ERROR);
                    } else {
                        doBankCardOcr();
                    }
                }

            }
        } else if (requestCode == FaceSDKConfig.IDCARD_OCR_FRONT_REQ || requestCode == FaceSDKConfig.IDCARD_OCR_BACK_REQ) {
            setErrorMsg(idCardOcrErrorCallBack, ErrorCode.ID_CARD_OCR_PIC_ERROR);
        } else if (requestCode == FaceSDKConfig.BANKCARD_OCR_BACK_REQ) {
            setErrorMsg(bankCardOcrErrorCallBack, ErrorCode.BANK_CARD_OCR_PIC_NULL_ERROR);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * Every error reaches JavaScript as two arguments, a code then a message. A React Native
     * Callback can fire once, so each path calls either success or error, never both.
     */
    private void setErrorMsg(Callback call, ErrorCode errorCode) {
        call.invoke(errorCode.code, errorCode.msg);
    }

    /**
     * Keeps the error code but replaces its default message with the given text, such as a server
     * or network message.
     */
    private void setErrorMsg(Callback call, ErrorCode errorCode, String msg) {
        call.invoke(errorCode.code, msg);
    }


    /**
     * Builds a new map on each call, and faceLiveness calls it once per requested action. Keys are
     * case-sensitive, so "eye" finds no code and is skipped.
     */
    public Map<String, Integer> getLiveType() {
        Map<String, Integer> liveTypeData = new HashMap<>();
        liveTypeData.put("Eye", 1004);
        liveTypeData.put("Mouth", 1005);
        liveTypeData.put("HeadLeft", 1000);
        liveTypeData.put("HeadRight", 1001);
        liveTypeData.put("HeadUp", 1002);
        liveTypeData.put("HeadDown", 1003);

        return liveTypeData;
    }
}
