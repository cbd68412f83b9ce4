/*
 * Serves as a static entry point to a mobile shield SDK. init stores the hardware info and server
 * connector, then hands Threads.execute a task that builds the certificate model, the account
 * model and the singleton. config picks a key algorithm, asks the server for a login id and checks
 * for a local key. All state lives in static fields, and the instance methods forward the stored
 * login id, algorithm and entity id to the models. Calls must go init, then config, then
 * getInstance; initConfig chains the first two.
 */
package cn.com.torromex.dun.sdk;

import android.content.Context;

import cn.com.torromex.dun.sdk.connector.Callback;
import cn.com.torromex.dun.sdk.connector.ServerConnector;
import cn.com.torromex.dun.sdk.connector.vo.DunInitVO;
import cn.com.torromex.dun.sdk.domain.AccountModel;
import cn.com.torromex.dun.sdk.domain.CertModel;
import cn.com.torromex.dun.sdk.domain.dp.KeyAlg;
import cn.com.torromex.dun.sdk.ex.ResultCode;
import cn.com.torromex.dun.sdk.ex.SCCARuntimeException;
import cn.com.torromex.dun.sdk.utils.Hardwares;
import cn.com.torromex.mobile.shield.utils.LogUtils;
import cn.com.torromex.dun.sdk.utils.Strings;
import cn.com.torromex.dun.sdk.utils.Threads;
import cn.com.torromex.dun.sdk.utils.vo.HardwareInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unused")
public class DunService {

    /**
     * Set only inside the init task, so it stays null until that task has run; config and
     * getInstance test it to detect an uninitialized SDK.
     */
    private static DunService instance = null;

    private static AccountModel accountModel;

    private static CertModel certModel;

    private static ServerConnector connector;

    private static HardwareInfo hwInfo;

    private static String loginIdentity;

    private static String entityId;

    /**
     * Assigned in config's task; getInstance treats null here as not configured, even after init
     * has finished.
     */
    private static KeyAlg alg;

    private DunService() {
    }

    /**
     * Throws sdk_init until init has stored a connector; init sets it before its task runs, so
     * this works while that task is pending.
     */
    public static ServerConnector getConnector() {
        if (connector == null) {
            throw new SCCARuntimeException(ResultCode.sdk_init);
        }
        return connector;
    }

    public static void init(Context ctx, ServerConnector conn, Callback callback) {
        // Re-running init is allowed; it only logs a warning and replaces every field it sets.
        if (instance != null) {
            LogUtils.warn("手机盾服务将重新初始化, 参数将被覆盖");
        }

        // hwInfo and connector are set at once, while certModel, accountModel and instance are set
        // only when the task runs.
        hwInfo = HardwareInfo.get(ctx);
        connector = conn;
        synchronized (DunService.class){
            Threads.execute(callback,() -> {
                DunInitVO param = conn.getInitParam();
                // The company id and secret come from the connector, so conn must answer
                // getInitParam here.
                certModel = CertModel.init(ctx, param.getCompanyId(), param.getCompanySecret());
                accountModel = new AccountModel();
                instance = new DunService();
                return null;
            });
        }
    }

    public static void config(Context context, String entityId, Integer length, Callback callback) {
        DunService.entityId = entityId;
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<SCCARuntimeException> failure = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        if (instance == null) {
            throw new SCCARuntimeException(ResultCode.sdk_init, "请先初始化SDK");
        }
        // The task returns register, ok or newdevice, or throws.
        Threads.execute(callback, () -> {
            LogUtils.debug("获取到的硬件信息: " + hwInfo);
            // The resulting alg is shared by every later certificate call.
            alg = new KeyAlg(length);
            loginIdentity = connector.getLoginId(Hardwares.getDeviceId(context), entityId,
                    hwInfo.getOsName(), hwInfo.getOsVersion(),
                    hwInfo.getDeviceModel());
            LogUtils.debug(String.format("配置用户参数: entityId=%s, loginId=%s", entityId, loginIdentity));
            // A blank login id from the server skips the key lookup and yields register.
            if (Strings.isBlank(loginIdentity)) {
                result.set("register");
            } else {
                // getKey is posted through executeUiTask, and the latch below makes this task wait
                // for its answer, so the wait has to stay off the thread that runs that UI task.
                Threads.executeUiTask(() -> {
                    certModel.getKey(loginIdentity, alg, new Callback() {
                        @Override
                        public void onSuccess(String publicKey) {
                            LogUtils.debug("获取用户key成功: " + publicKey);
                            // A found key yields ok; a blank key yields newdevice.
                            if (Strings.isNotBlank(publicKey)) {
                                result.set("ok");
                            } else {
                                result.set("newdevice");
                            }
                            done.countDown();
                        }
                        @Override
                        public void onError(String error) {
                            LogUtils.warn("获取本地key出错: " + error);
                            // The error is kept in failure and rethrown by this task after the
                            // latch opens.
                            failure.set(new SCCARuntimeException(ResultCode.sdk_error, error));
                            done.countDown();
                        }
                    });
                });

                try {
                    done.await();
                } catch (Throwable e) {
                    LogUtils.error("配置参数出错", e);
                    // A failed wait is reported as a generic sdk_error; the cause is only logged.
                    throw new SCCARuntimeException(ResultCode.sdk_error);
                }
                if (failure.get() != null) {
                    throw failure.get();
                }
            }
            return result.get();
        });
    }

    public static void initConfig(Context ctx, ServerConnector conn, String entityId,
                                  Integer length, Callback callback) {
        // config runs only from init's success callback, so a failed init never reaches it and its
        // message goes to the caller's callback unchanged.
        init(ctx, conn, new Callback(){
            @Override
            public void onSuccess(String data) {
                config(ctx, entityId, length, callback);
            }
            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * instance proves init ran and alg proves config ran; both are required.
     */
    public static DunService getInstance() {
        if (instance == null) {
            throw new SCCARuntimeException(ResultCode.sdk_init, "请先初始化SDK");
        }
        if (alg == null) {
            throw new SCCARuntimeException(ResultCode.sdk_init, "请先配置SDK");
        }
        return instance;
    }

    /************************ 实例方法 ************************/
    /************************ 账户相关 ************************/
    public void register(Callback callback) {
        // Uses the entityId from config, not the login id.
        accountModel.register(entityId, hwInfo, callback);
    }

    /************************ 证书相关 ************************/
    public void getCsr(String pin, String dn, Callback callback) {
        // Certificate methods use the login id and algorithm from the latest config, so calling
        // config again redirects all of them.
        certModel.getCsr(loginIdentity, pin, alg, dn, entityId, callback);
    }

    public void applyCert(String pin, String dn, Callback callback) {
        certModel.apply(loginIdentity, pin, alg, dn, entityId, callback);
    }
    public void recordCert(String certP7b, Callback callback) {
        certModel.recordCert(loginIdentity, alg, certP7b, callback);
    }

    public void getCertInfo(Callback callback) {
        certModel.getCertInfo(loginIdentity, alg, callback);
    }

    public void getCert(Callback callback) {
        certModel.getCert(loginIdentity, alg, callback);
    }

    public void sign(String pin, byte[] data, Callback callback) {
        certModel.sign(loginIdentity, pin, alg, data, callback);
    }

    public void signRaw(String pin, byte[] data, Callback callback) {
        certModel.signRaw(loginIdentity, pin, alg, data, callback);
    }

    public void changePin(String oldPin, String newPin, Callback callback) {
        certModel.changePin(loginIdentity, oldPin, alg, newPin, callback);
    }

    public void getKey(Callback callback) {
        certModel.getKey(loginIdentity, alg, callback);
    }

    public void accountExist(Callback callback) {
        accountModel.exist(loginIdentity, callback);
    }

    public void verify(byte[] text, String signData, Callback callback) {
        // Unlike verifyRaw, this passes no login id.
        certModel.verify(alg, text, signData, callback);
    }

    public void verifyRaw(byte[] text, String signData, Callback callback) {
        certModel.verifyRaw(loginIdentity, alg, text, signData, callback);
    }
    public void SM4Encrypt(byte[] text, Callback callback) {
        certModel.SM4Encrypt(text, loginIdentity, alg, callback);
    }

    public void SM4Decrypt(byte[] text, String pin, Callback callback) {
        certModel.SM4Decrypt(text, pin, loginIdentity, alg,  callback);
    }

    /**
     * Static and independent of instance, so it answers as soon as init has stored hwInfo, calling
     * the callback directly on the caller's thread.
     */
    public static void getHwInfo(Callback callback) {
        if (hwInfo != null) {
            callback.onSuccess(hwInfo.toString());
        } else {
            callback.onError("手机盾未初始化");
        }
    }

    //验证pin码是否正确
    public void checkPin(String pin, Callback callback) {
        certModel.checkPin(loginIdentity,pin,alg,callback);
    }
}
