/*
 * Exposes a React Native module that forwards JavaScript calls to a mobile shield SDK: user
 * registration, certificate retrieval and application, PKCS#7 and PKCS#1 signing, verification,
 * PIN handling, encryption, decryption and QR code flows. init must succeed first, because its
 * success handler stores the SDK instance in a static field shared by every instance of this
 * class. Each SDK-backed method starts with checkSDK and returns early while that field is null.
 * Most methods map the algorithm name with getCertAlg, turn the two JavaScript callbacks into an
 * SDK CallBack through invoke, and pass the React application context to the SDK, which answers
 * asynchronously.
 */
package cn.com.torromex.iconsole.ext.modules.mobile;

import android.util.Base64;

import cn.com.torromex.iconsole.ext.utils.Logs;
import cn.com.torromex.mobile.shield.SccaMobileShieldSDK;
import cn.com.torromex.mobile.shield.callback.BusiFuntion;
import cn.com.torromex.mobile.shield.callback.CallBack;
import cn.com.torromex.mobile.shield.domain.AppConf;
import cn.com.torromex.mobile.shield.enums.CardType;
import cn.com.torromex.mobile.shield.enums.CertAlg;
import cn.com.torromex.mobile.shield.utils.LogUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

/**
 * 手机盾模块
 */
public class MobileShieldModule extends ReactContextBaseJavaModule {

    /**
     * Static, so the instance stored by init's success handler is seen by every instance of this
     * module; it stays null until that handler runs, and checkSDK tests exactly this.
     */
    private static SccaMobileShieldSDK sdk;

    //测试函数
    @ReactMethod
    public void test(String params, Callback callback) {
        // Does not touch the SDK and skips checkSDK: it only logs the parameter and echoes it
        // back, e.g. params "abc" gives "hello: abc".
        Logs.warn("test方法调用成功!! " + "参数: " + params);
        callback.invoke("hello: " + params);
    }

    /**
     * 调用回调
     * @param callback
     * @param args
     */
    private static void doInvoke(Callback callback, Object... args) {
        // A null callback is skipped rather than invoked; args is passed on as the callback's
        // argument list, so doInvoke(cb, value) delivers one argument.
        if (callback != null) {
            callback.invoke(args);
        }
    }

    /**
     * 检查sdk是否初始化
     * @param callbackErr 错误回调
     * @return
     */
    private boolean checkSDK(Callback callbackErr) {
        // When init has not stored an instance, this reports the init-failure message through
        // callbackErr and returns false, so callers return before touching sdk; e.g. calling
        // keyExist before init succeeds ends here with no SDK call.
        if (sdk == null) {
            Logs.warn("SDK初始化未成功，请检查!");
            callbackErr.invoke("手机盾初始化失败!");
            return false;
        }
        return true;
    }

    /**
     * 封装CallBack回调
     * @param callbackSuccess
     * @param callbackErr
     * @return
     */
    private static <S, E> CallBack<S, E> invoke(String apiName, Callback callbackSuccess, Class<S> sClass, Callback callbackErr, Class<E> eClass) {
        // The entry line is logged when the wrapper is built, before the SDK is called. The
        // returned CallBack forwards the success or error value unchanged as the single argument
        // of the matching JavaScript callback. sClass and eClass only fix S and E at the call
        // site, e.g. String.class twice gives CallBack<String, String>.
        Logs.debug("进入 " + apiName + " 处理流程");
        return new CallBack<S, E>() {
            @Override
            public void success(S success) {
                Logs.debug(apiName + " 调用成功");
                doInvoke(callbackSuccess, success);
            }

            @Override
            public void error(E error) {
                Logs.error(apiName + " 调用失败: " + error);
                doInvoke(callbackErr, error);
            }
        };
    }


    /**
     * 初始化SDK
     *
     * @param appId
     * @param appKey
     * @param appSecret
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void init(String appId, String appKey, String appSecret, Callback successCallback, Callback errorCallback) {
        // Initialisation is asynchronous: this method returns at once, and the module only becomes
        // usable after the success handler below has stored the instance.
        Logs.debug("开始初始化手机盾服务");
        AppConf conf = new AppConf(appId, appKey, appSecret);
        SccaMobileShieldSDK.init(getReactApplicationContext(), conf, new CallBack<SccaMobileShieldSDK, String>() {
            @Override
            public void success(SccaMobileShieldSDK sdk) {
                Logs.debug("初始化手机盾完成");
                // This assignment is what later checkSDK calls test. The error handler leaves the
                // field untouched, so a failed repeat init keeps an instance stored by an earlier
                // success.
                MobileShieldModule.sdk = sdk;
                successCallback.invoke("手机盾初始化成功");
            }

            @Override
            public void error(String errMsg) {
                Logs.debug("初始化手机盾出错: " + errMsg);
                errorCallback.invoke("手机盾初始化失败:" + errMsg);
            }
        });
    }

    /**
     * Registers a user from the identity fields sent by JavaScript; the card type name is mapped
     * through getCartType, and the SDK's result or error string reaches callback or callbackErr
     * through invoke.
     */
    @ReactMethod
    public void userRegister(String loginId, String userName, String certNo, String phone, String email,
                             String address, String cardTypeName, String nation, String profession,
                             String englishName, String sex, String picBase64, String cardStart, String cardEnd,
                             String offce,  Callback callback, Callback callbackErr) {
        Logs.debug("进入用户注册");
        if (!checkSDK(callbackErr)) {
            return;
        }
        //实际场景，应该是根据用户的选择，来设定 创建用户申请卡时的卡类型
        CardType cardType = getCartType(cardTypeName);

        CallBack<String, String> callBack = invoke("用户注册", callback, String.class, callbackErr, String.class);
        // Arguments reach the SDK in the order received, with the context first and the mapped
        // card type in place of its name.
        sdk.register(getReactApplicationContext(), loginId, userName, certNo, phone,
                email, address, cardType, nation, profession,
                englishName, sex, picBase64, cardStart, cardEnd, offce, callBack);
    }

    /**
     * 检测用户能否注册
     *
     * @param loginId       用户名
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void canRegister(String loginId, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // Only the login id is sent; the SDK's answer arrives as a string on one of the two
        // callbacks.
        CallBack<String, String> callBack = invoke("检测用户能否注册", successCallback, String.class, errorCallback, String.class);
        sdk.canRegister(getReactApplicationContext(),loginId, callBack);
    }


    /**
     * 获取证书
     * @param loginId
     * @param alg
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void getCert(String loginId, String alg, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CertAlg certAlg = getCertAlg(alg);
        LogUtils.debug("开始获取证书");
        // Uses its own CallBack instead of invoke because the SDK returns a CertInfoDataBean: the
        // signing and encryption certificates are read from its info field and passed to
        // successCallback as two separate arguments, signing certificate first.
        sdk.getCert(getReactApplicationContext(),loginId, certAlg, new CallBack<CertInfoDataBean, String>() {
            @Override
            public void success(CertInfoDataBean certInfo) {
                LogUtils.debug("证书获取成功");
                String signCert = certInfo.info.signCert;
                String encCert = certInfo.info.encCert;
                successCallback.invoke(signCert, encCert);
            }

            @Override
            public void error(String error) {
                LogUtils.warn("证书申请失败:" + error);
                errorCallback.invoke(error);
            }
        });
    }

    /**
     *  获取证书(解析证书中的内容用于展示)
     * @param loginId
     * @param alg
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void getCertForDisplay(String loginId, String alg, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // The SDK's result string is forwarded unchanged; any parsing for display happens inside
        // the SDK.
        sdk.getCertForDisplay(getReactApplicationContext(),loginId, getCertAlg(alg),
                invoke("解析证书", successCallback, String.class, errorCallback, String.class));
    }

    /**
     * 申请证书
     *
     * @param loginId
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void applyCert(String loginId, String alg, String pin, Callback successCallback,
                          Callback errorCallback) {
        // Logged before the SDK check, so the call shows in the log even when init has not
        // succeeded.
        Logs.debug(String.format("apply cert invoked!!   p1 %s", loginId));
        if (!checkSDK(errorCallback)) {
            return;
        }
        CertAlg certAlg = getCertAlg(alg);
        CallBack<String, String> callBack = invoke("证书申请", successCallback, String.class, errorCallback, String.class);
        // The PIN is passed to the SDK unchanged; no format check is made here.
        sdk.applyCert(getReactApplicationContext(), loginId, certAlg, pin, callBack);
    }


    /**
     * P7 签名
     *
     * @param loginId
     * @param alg
     * @param pin
     * @param toSign
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void signPkcs7(String loginId, String alg, String pin, String toSign, Callback successCallback,
                          Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // Building the wrapper already logs entry for this call, even if the conversion below then
        // fails.
        CallBack<String, String> callBack = invoke("P7签名", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        byte[] toSignData = null;
        // The text to sign is sent as its UTF-8 bytes; if the conversion throws, errorCallback
        // gets a fixed message and the SDK is not called.
        try {
            toSignData = toSign.getBytes("UTF-8");
        } catch (Exception e) {
            errorCallback.invoke("签名原文转换异常");
            return;
        }
        sdk.signPkcs7(getReactApplicationContext(), loginId, certAlg, pin, toSignData, callBack);
    }

    /**
     * 签名(带返回值的方示用户测试使用)
     *
     * @param loginId 用户名
     * @param alg     加密算法
     * @param pin     用户密码
     * @param toSign  待签名数据
     */
    @ReactMethod
    public void signPkcs72(String loginId, String alg, String pin, String toSign, final Promise promise) {
        // checkSDK expects a Callback, so the promise is wrapped in one that rejects with its
        // first argument as the message; the same init check then works for this promise-based
        // variant.
        if (!checkSDK(args -> promise.reject((String) args[0]))) {
            return;
        }
        CertAlg certAlg = getCertAlg(alg);
        byte[] toSignData = null;
        try {
            toSignData = toSign.getBytes("UTF-8");
        } catch (Exception e) {
            promise.reject("签名原文转换异常");
            return;
        }
        sdk.signPkcs7(getReactApplicationContext(), loginId, certAlg, pin, toSignData, new CallBack<String, String>() {
            @Override
            public void success(String pkcs7Data) {
                // The promise resolves with a map whose single key p7Sign holds the SDK result,
                // e.g. {p7Sign: "<signature>"} on the JavaScript side.
                WritableMap ret = Arguments.createMap();
                ret.putString("p7Sign", pkcs7Data);
                promise.resolve(ret);
            }

            @Override
            public void error(String msg) {
                promise.reject("签名原文转换异常");
            }
        });
    }

    /**
     * 验签
     *
     * @param pkcs7        签名数据(p7格式)
     * @param originalData 原文数据
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void verifyPkcs7(String pkcs7, String originalData, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("P7签名验证", successCallback, String.class, errorCallback, String.class);
        Logs.debug("pkcs7签名");
        // The SDK receives the original data before the signature, the reverse of this method's
        // parameter order.
        sdk.verifyPkcs7(getReactApplicationContext(), originalData, pkcs7, callBack);
    }


    /**
     * P1签名
     *
     * @param loginId
     * @param alg
     * @param pin
     * @param toSign
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void signP1(String loginId, String alg, String pin, String toSign, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("P1签名", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        // Unlike the P7 methods, toSign must be Base64 and is decoded to raw bytes here, e.g.
        // "aGk=" becomes the two bytes of "hi"; DEFAULT tolerates line breaks, and malformed input
        // makes Base64.decode throw IllegalArgumentException before the SDK call.
        byte[] toSignByte = Base64.decode(toSign, Base64.DEFAULT);
        sdk.signPkcs1(getReactApplicationContext(),loginId, certAlg, pin, toSignByte, callBack);
    }


    @ReactMethod
    public void signP1_GB(String loginId, String alg, String pin, String toSign, Callback successCallback, Callback errorCallback) {
        // Logs its inputs before the SDK check, so they appear even when init has not succeeded.
        LogUtils.debug("GB toSign: " + toSign + "   loginId: " + loginId + "   certAlg:" + alg);
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("P1签名(国标)", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        byte[] toSignByte = Base64.decode(toSign, Base64.DEFAULT);
        // Same decoding as signP1, but this SDK call takes its parameters in another order:
        // algorithm before login id, and the data before the PIN.
        sdk.signPkcs1_GB(getReactApplicationContext(),certAlg, loginId, toSignByte, pin, callBack);
    }


    /**
     * 修改PIN码
     * @param loginId
     * @param oldPin
     * @param newPin
     * @param alg
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void changePin(String loginId, String oldPin, String newPin, String alg, Callback successCallback,
                          Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // Both old and new PIN go to the SDK unchanged; neither is checked here.
        CallBack<String, String> callBack = invoke("修改用户PIN码", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        LogUtils.warn(String.format("loginId : %s,  alg: %s", loginId, certAlg));
        sdk.changePin(getReactApplicationContext(), loginId, oldPin, newPin, certAlg, callBack);
    }

    /**
     * 校验PIN码
     *
     * @param loginId
     * @param pin
     * @param alg
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void checkPin(String loginId, String pin, String alg, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // The SDK's verdict arrives as a string on successCallback or on errorCallback.
        CallBack<String, String> callBack = invoke("校验用户PIN码", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        sdk.checkPin(getReactApplicationContext(), loginId, pin, certAlg, callBack);
    }


    /**
     * 检测用户密钥是否存在
     *
     * @param loginId
     * @param alg
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void keyExist(String loginId, String alg, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        // The SDK's answer is forwarded as it is; this method adds no interpretation.
        CallBack<String, String> callBack = invoke("检测用户密钥是否存在", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        sdk.keyExist(getReactApplicationContext(), loginId, certAlg, callBack);
    }

    /**
     * 签名证书加密数据
     *
     * @param loginId
     * @param alg
     * @param toSign
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void signCertEncData(String loginId, String alg, String toSign, Callback successCallback,
                                Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("签名证书加密数据", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        // The catch only covers exceptions thrown synchronously, such as from the UTF-8 conversion
        // or the SDK call itself; errors the SDK reports later go through callBack instead.
        try {
            sdk.signCertEncData(getReactApplicationContext(), loginId, certAlg, toSign.getBytes("UTF-8"), callBack);
        }catch(Exception e) {
            LogUtils.debug("签名证书加密数据异常:" + e.getMessage());
            errorCallback.invoke("加密数据异常，请检查!");
        }
    }


    /**
     * 解密用签名证书加密的数据
     *
     * @param loginId         用户名
     * @param alg             国密sm2, rsa_1024,rsa_2048
     * @param pin
     * @param toDecrypt
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void signCertDecData(String loginId, String alg, String pin, String toDecrypt, final Callback successCallback,
                                final Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }

        CertAlg certAlg = getCertAlg(alg);
        // Uses its own CallBack because the SDK returns Base64: the result is decoded with NO_WRAP
        // and turned into UTF-8 text, e.g. "aGk=" reaches successCallback as "hi".
        sdk.signCertDecData(getReactApplicationContext(),loginId, certAlg, pin, toDecrypt, new CallBack<String, String>() {
            @Override
            public void success(String base64Decrypted) {
                final byte[] decrypted = Base64.decode(base64Decrypted, Base64.NO_WRAP);
                try {
                    successCallback.invoke(new String(decrypted, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // The undecoded SDK result is appended to the message, so the caller sees what
                    // failed to convert.
                    errorCallback.invoke("解密后的数据转换异常:" + base64Decrypted);
                }
            }

            @Override
            public void error(String msg) {
                errorCallback.invoke(msg);
            }
        });

    }

    /**
     * 加密证书加密数据
     *
     * @param alg
     * @param plain           待加密的数据
     * @param serverCertP7Pem 服务端证书(P7Base64编码格式)
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void encCertEncData(String alg, String plain, String serverCertP7Pem, Callback successCallback,
                               Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("加密证书加密数据", successCallback, String.class, errorCallback, String.class);
        CertAlg certAlg = getCertAlg(alg);
        try {
            // This SDK call takes no login id and no PIN, only the algorithm, the UTF-8 bytes of
            // plain and serverCertP7Pem.
            sdk.encCertEncData(getReactApplicationContext(), certAlg, plain.getBytes("UTF-8"), serverCertP7Pem, callBack);
        }catch(Exception e){
            LogUtils.debug("加密证书加密数据异常:" + e.getMessage());
            errorCallback.invoke("加密证书加密数据异常，请检查!");
        }

    }

    /**
     * 解密用加密证书加密的数据
     *
     * @param loginId
     * @param alg
     * @param pin
     * @param toDecrypt
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void encCertDecData(String loginId, String alg, String pin, String toDecrypt, final Callback successCallback,
                               final Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CertAlg certAlg = getCertAlg(alg);
        // Same decoding as signCertDecData: the Base64 result becomes UTF-8 text before it reaches
        // successCallback.
        sdk.encCertDecData(getReactApplicationContext(),loginId, certAlg, pin, toDecrypt, new CallBack<String, String>() {
            @Override
            public void success(String data) {
                byte[] decrypted = Base64.decode(data, Base64.NO_WRAP);
                try {
                    successCallback.invoke(new String(decrypted, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    errorCallback.invoke("解密后的数据转换异常:" + data);
                }
            }

            @Override
            public void error(String msg) {
                errorCallback.invoke(msg);
            }
        });

    }

    /**
     * 解析二维码
     * @param qrcodeInfo
     * @param loginId
     * @param pin
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void parseQrCode(String qrcodeInfo, final String loginId, final String pin, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("解析二维码", successCallback, String.class, errorCallback, String.class);
        // The SDK asks this object for the login id, the text to sign and the PIN. getToSign reads
        // the custom content returned by getCustomContent as JSON and takes its toSign field, e.g.
        // {"toSign":"abc"} yields "abc".
        BusiFuntion busiFunction = new BusiFuntion() {
            @Override
            public String getLoginId() {
                return loginId;
            }

            @Override
            public String getToSign() {
                String customInfo = getCustomContent();
                LogUtils.debug("获取到扩展信息:" + customInfo);
                try {
                    JSONObject customJson = new JSONObject(customInfo);
                    // getString throws JSONException when the key is missing, which surfaces as
                    // the extraction-failure RuntimeException below; an empty value is rejected by
                    // the length check.
                    String toSign = customJson.getString("toSign");
                    if (toSign == null || toSign.length() == 0) {
                        throw new RuntimeException("签名原文为空!!");
                    }
                    return toSign;
                } catch (JSONException ex) {
                    throw new RuntimeException("从扩展信息中提取签名原文数据失败!!");
                }
            }

            @Override
            public String getPin() {
                return pin;
            }
        };
        sdk.parseQrCode(getReactApplicationContext(),qrcodeInfo, busiFunction, callBack);
    }

    /**
     * 扫描二维码进行签名
     * @param qrcodeInfo  二维码信息
     * @param pin
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void signWithQRCode(String qrcodeInfo, final String loginId, final String pin, Callback successCallback, Callback errorCallback) {
        if (!checkSDK(errorCallback)) {
            return;
        }
        CallBack<String, String> callBack = invoke("二维码扫码签名", successCallback, String.class, errorCallback, String.class);
        // Builds the same BusiFuntion as parseQrCode, but hands it to the SDK's signWithQRCode.
        BusiFuntion busiFunction = new BusiFuntion() {
            @Override
            public String getLoginId() {
                return loginId;
            }

            @Override
            public String getToSign() {
                String customInfo = getCustomContent();
                LogUtils.debug("获取到扩展信息:" + customInfo);
                try {
                    JSONObject customJson = new JSONObject(customInfo);
                    String toSign = customJson.getString("toSign");
                    if (toSign == null || toSign.length() == 0) {
                        throw new RuntimeException("签名原文为空!!");
                    }
                    return toSign;
                } catch (JSONException ex) {
                    throw new RuntimeException("从扩展信息中提取签名原文数据失败!!");
                }
            }

            @Override
            public String getPin() {
                return pin;
            }
        };
        sdk.signWithQRCode(getReactApplicationContext(),qrcodeInfo, busiFunction, callBack);
    }

    /**
     * 推送确认信息
     * @param loginId        用户登录名
     * @param toSign         签名原文
     * @param pwd            用户密码
     * @param code           sdk编码
     * @param busiId         业务编码
     * @param blockName      环境编码
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void confirmData(String loginId, String toSign, final String pwd, final String code,
                            String busiId, final String blockName, Callback successCallback, Callback errorCallback) {

        if (!checkSDK(errorCallback)) {
            return;
        }
        // Here the text to sign comes straight from the caller instead of from custom content.
        // code, busiId and blockName are then set on the object as its sdk, business and
        // environment codes before it goes to the SDK.
        BusiFuntion busiFunction = new BusiFuntion() {
            @Override
            public String getLoginId() {
                return loginId;
            }

            @Override
            public String getToSign() {
                return toSign;
            }

            @Override
            public String getPin() {
                return pwd;
            }
        };
        busiFunction.setSdkCode(code);
        busiFunction.setBusiCode(busiId);
        busiFunction.setEnvCode(blockName);
        CallBack<String, String> callBack = invoke("推送确认信息", successCallback, String.class, errorCallback, String.class);
        sdk.confirmData(getReactApplicationContext(), busiFunction, callBack);
    }


    /**
     * 根据字符串返回请求中传过来的算法常量
     *
     * @param alg
     * @return
     */
    private CertAlg getCertAlg(String alg) {
        // Matching ignores case, so "rsa_2048" gives RSA_2048; any name other than the two RSA
        // ones, e.g. "ecc", falls back to SM2.
        if (alg.equalsIgnoreCase("RSA_1024")) {
            return CertAlg.RSA_1024;
        }else if(alg.equalsIgnoreCase("RSA_2048")){
            return  CertAlg.RSA_2048;
        }

        return CertAlg.SM2;
    }

    /**
     * 获取卡类型
     */
    private CardType getCartType(String name) {
        // Matching ignores case against the seven listed names, so "hu_z" gives Hu_Z; any other
        // name, e.g. "xyz", maps to Qq_T.
        if (name.equalsIgnoreCase("Shen_FZ")) {
            return CardType.Shen_FZ;
        } else if (name.equalsIgnoreCase("Jun_GZ")) {
            return CardType.Jun_GZ;
        } else if (name.equalsIgnoreCase("Hu_Z")) {
            return CardType.Hu_Z;
        } else if (name.equalsIgnoreCase("Shi_BZ")) {
            return CardType.Shi_BZ;
        } else if (name.equalsIgnoreCase("Wai_JGZ")) {
            return CardType.Wai_JGZ;
        } else if (name.equalsIgnoreCase("Jing_GZ")) {
            return CardType.Jing_GZ;
        } else if (name.equalsIgnoreCase("Qi_Y")) {
            return CardType.Qi_Y;
        }
        return CardType.Qq_T;
    }


    /**
     * The context given here is the one every SDK call later receives through
     * getReactApplicationContext.
     */
    public MobileShieldModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module's @ReactMethod methods under this name, e.g.
        // NativeModules.MobileShield.init(...).
        return "MobileShield";
    }


}
