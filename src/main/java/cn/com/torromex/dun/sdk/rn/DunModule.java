/*
 * Exposes the Dun SDK to React Native JavaScript, turning each bridge call into a DunService call
 * whose Callback settles the JS promise. Inputs that DunService reads indirectly, such as init
 * parameters, login id, register result, certificate data and account-exists flag, are first
 * stored on the one shared RNServerConnector. That connector is handed to DunService in init and
 * initConfig. Binary arguments arrive Base64-encoded and are decoded to bytes before use. init or
 * initConfig is the entry point, and most other methods go through DunService.getInstance().
 */
package cn.com.torromex.dun.sdk.rn;

import android.util.Base64;

import cn.com.torromex.dun.sdk.DunService;
import cn.com.torromex.dun.sdk.connector.Callback;
import cn.com.torromex.mobile.shield.utils.LogUtils;
import cn.com.torromex.dun.sdk.utils.Threads;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DunModule extends ReactContextBaseJavaModule {

    /**
     * One connector per module instance; every setter call below mutates this same object.
     */
    RNServerConnector connector = new RNServerConnector();


    public DunModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The returned string is the name JavaScript uses to find this module; the debug log fires on
     * every call.
     */
    @Override
    public String getName() {
        Logs.debug("init scca dun rn module.");
        return "SccaDunRn";
    }

    /**
     * Adapts the SDK Callback to a Promise: onSuccess resolves with the message string, and
     * onError rejects with the message string rather than a Throwable.
     */
    public Callback promiseCallback(final Promise promise) {
        return new Callback() {
            @Override
            public void onSuccess(String message) {
                promise.resolve(message);
            }

            @Override
            public void onError(String message) {
                promise.reject(message);
            }
        };
    }

    /**
     * Diagnostic round trip using a plain RN callback instead of a promise; it logs the input and
     * echoes it with a "hello: " prefix.
     */
    @ReactMethod
    public void test(String message, com.facebook.react.bridge.Callback callback) {
        Logs.warn("test方法调用成功!! 参数: " + message);

        callback.invoke("hello: " + message);
    }

    @ReactMethod
    public void init(String serverUrl, String appId, final Promise promise) {

        // Invalid init parameters reject the promise with the throwable's message and return
        // early, so DunService.init never runs.
        try {
            connector.setDunInitVO(serverUrl, appId);
        } catch (Throwable throwable) {

            Logs.error("初始化参数错误", throwable);
            promise.reject(throwable.getMessage());
            return;
        }
        // Threads.initHandler and DunService.init run together in one Runnable on the UI queue
        // thread, so the handler setup always precedes init on that thread.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Threads.initHandler();
                DunService.init(getReactApplicationContext(), connector, promiseCallback(promise));
            }
        });

    }

    /**
     * Stores the login id on the connector, then calls DunService.config directly on the calling
     * thread, without init's UI-thread hop.
     */
    @ReactMethod
    public void config(String entityId, Integer algLength, String topAccountName, Promise promise) {


        connector.setLoginIdResult(topAccountName);
        DunService.config(getReactApplicationContext(), entityId, algLength, promiseCallback(promise));
    }

    //支持一个方法操作 config 和 init的流程
    @ReactMethod
    public void initConfig(final String entityId, final Integer algLength, final String topAccountName, String serverUrl, String appId, final Promise promise) {

        // The login id is stored before the init parameters are validated, so it stays set even if
        // setDunInitVO throws below.
        connector.setLoginIdResult(topAccountName);


        // Unlike init, the failure path rejects with the throwable object itself, not just its
        // message.
        try {
            connector.setDunInitVO(serverUrl, appId);
        } catch (Throwable throwable) {

            Logs.error("参数错误", throwable);
            promise.reject(throwable);
            return;
        }

        // Performs the same handler setup as init on the UI queue thread, then runs combined
        // init-and-config in place of init.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Threads.initHandler();
                DunService.initConfig(getReactApplicationContext(), connector, entityId, algLength, promiseCallback(promise));
            }
        });

    }

    /**
     * The server's register result string is stored on the connector before register is started.
     */
    @ReactMethod
    public void register(String registerResult, Promise promise) {

        connector.setRegisterResult(registerResult);

        DunService.getInstance().register(promiseCallback(promise));

    }

    /**
     * Forwards the PIN and subject DN unchanged; the promise settles with whatever message the SDK
     * reports.
     */
    @ReactMethod
    public void getCsr(String pin, String subjectDn, Promise promise) {

        DunService.getInstance().getCsr(pin, subjectDn, promiseCallback(promise));

    }


    /**
     * All four certificate fields go to the connector first, and only certId is passed to
     * recordCert.
     */
    @ReactMethod
    public void recordCert(String certId, String certBase64, String certP7b, String certSignBufKmc, String certKmcRep1, Promise promise) {
        connector.setCertVO(certBase64, certP7b, certSignBufKmc, certKmcRep1);
        System.out.println(">>>>>>>>>>>!!!!!!!!!!!!!!!!!!!!!!!!");
        DunService.getInstance().recordCert(certId, promiseCallback(promise));

    }

    @ReactMethod
    public void getCertInfo(Promise promise) {
        DunService.getInstance().getCertInfo(promiseCallback(promise));
    }

    @ReactMethod
    public void getCert(Promise promise) {
        DunService.getInstance().getCert(promiseCallback(promise));
    }

    /**
     * The data is decoded with NO_WRAP before the call, and the custom callback logs the original
     * Base64 input on both outcomes before settling the promise.
     */
    @ReactMethod
    public void sign(final String pin, final String toSignBase64, final Promise promise) {

        LogUtils.debug(">>> start sign " + toSignBase64);
        DunService.getInstance().sign(pin, Base64.decode(toSignBase64, Base64.NO_WRAP), new Callback() {
            @Override
            public void onSuccess(String message) {
                LogUtils.debug(">>> sign success: " + toSignBase64);
                promise.resolve(message);
            }

            @Override
            public void onError(String message) {
                LogUtils.debug(">>> sign error: " + toSignBase64);
                promise.reject(message);
            }
        });
    }

    /**
     * Same decoding as sign, but uses the plain promise adapter without extra logging.
     */
    @ReactMethod
    public void signRaw(String pin, String sourceBase64Str, Promise promise) {
        DunService.getInstance().signRaw(pin, Base64.decode(sourceBase64Str, Base64.NO_WRAP), promiseCallback(promise));
    }

    @ReactMethod
    public void changePin(String pin, String newPin, Promise promise) {
        DunService.getInstance().changePin(pin, newPin, promiseCallback(promise));
    }

    @ReactMethod
    public void getKey(Promise promise) {
        DunService.getInstance().getKey(promiseCallback(promise));
    }


    /**
     * existResult is a boxed Boolean stored as received, then accountExist is started.
     */
    @ReactMethod
    public void accountExist(Boolean existResult, Promise promise) {
        connector.setAccountExistResult(existResult);
        DunService.getInstance().accountExist(promiseCallback(promise));
    }

    /**
     * Only the signature is decoded; the certificate stays a Base64 string for DunService.
     */
    @ReactMethod
    public void verify(String signBase64Str, String certBase64Str, Promise promise) {

        DunService.getInstance().verify(Base64.decode(signBase64Str, Base64.NO_WRAP), certBase64Str, promiseCallback(promise));
    }

    /**
     * The container id selects what to verify against; the signature is decoded with NO_WRAP.
     */
    @ReactMethod
    public void verifyRaw(String signBase64Str, String containerId, Promise promise) {
        DunService.getInstance().verifyRaw(Base64.decode(signBase64Str, Base64.NO_WRAP), containerId, promiseCallback(promise));
    }

    /**
     * Called statically on DunService rather than through getInstance.
     */
    @ReactMethod
    public void getHwInfo(Promise promise) {
        DunService.getHwInfo(promiseCallback(promise));
    }

    @ReactMethod
    public void checkPin(String pin, Promise promise) {
        DunService.getInstance().checkPin(pin, promiseCallback(promise));
    }

    /**
     * Decodes with Base64.DEFAULT, unlike the NO_WRAP flag used by the signing methods.
     */
    @ReactMethod
    public void SM4Encrypt(String raw, final Promise promise) {

        byte[] rawBytes = Base64.decode(raw, Base64.DEFAULT);

        DunService.getInstance().SM4Encrypt(rawBytes, promiseCallback(promise));
    }

    /**
     * Only the ciphertext is decoded; the key string is passed through unchanged.
     */
    @ReactMethod
    public void SM4Decrypt(String encrypt, String key, final Promise promise) {

        byte[] rawEncode = Base64.decode(encrypt, Base64.DEFAULT);

        DunService.getInstance().SM4Decrypt(rawEncode, key, promiseCallback(promise));
    }


}
