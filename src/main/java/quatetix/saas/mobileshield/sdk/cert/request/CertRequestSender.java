/*
 * Builds certificate-operation requests, serializes them to JSON and sends each one on its own
 * BusinessSocketThread, with replies handed back through a Handler to a SocketDataListener. The
 * constructor reads the device id, package name and brand string once, and every CertOperate
 * request carries them. The named wrappers differ only in the command string they pass to the
 * public certOperate, which fills a CertRequest from BaseMSInfo and SM3-digests the pin.
 * requestRandom and sendBusinessCode build their bodies without user information but go through
 * the same private send path.
 */
package quatetix.saas.mobileshield.sdk.cert.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.bouncycastle.crypto.digests.SM3Digest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessSocketThread;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseCertRequest;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertRequest;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCABaseCertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequest;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;

/**
 * CA操作-数据请求
 */
public class CertRequestSender {

    private final Context context;
    private String udid;
    private String appId;
    private String phoneBrand;

    /**
     * 构造方法
     *
     * @param context
     */
    public CertRequestSender(Context context) {
        this.context = context;
        // Cached for the sender's lifetime, so every request from this instance reports the same
        // device id, app id and brand.
        this.udid = BusinessLocalPublicUtils.getId(context, null);
        this.appId = BusinessLocalPublicUtils.getPackageName(context);
        this.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
    }

    /**
     * 摘要
     *
     * @param str
     * @return
     */
    private String digest(String str) {
        // getBytes() with no argument uses the platform default charset. SM3 always yields 32
        // bytes, which fills dest exactly, and the result is returned as Base64.
        byte[] src = str.getBytes();
        byte dest[] = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(src, 0, src.length);
        sm3.doFinal(dest, 0);
        return BusinessLocalPublicUtils.base64encode(dest);
    }

    /**
     * 摘要pin
     *
     * @param pin
     * @param serial
     * @return
     */
    private String digestPin(String pin, String serial) {
        // The pin is salted by plain concatenation before digesting. For example, pin "1234" with
        // serial "alice" digests the string "1234alice".
        String str = pin + serial;
        return digest(str);
    }

    /**
     * 发送CA请求
     *
     * @param request
     * @param listener
     * @param responseClass
     */
    private void certOperate(Object request, SocketDataListener listener, Class responseClass) {
        Gson encoder = new GsonBuilder().disableHtmlEscaping().create();
        BusinessSocketThread socketThread =
                new BusinessSocketThread(context)
                        .setRequest(encoder.toJson(request))
                        .setResponseClass(responseClass)
                        .setHandler(new ResponseHandler(context, listener));
        socketThread.start();
    }

    /**
     * 随机数
     *
     * @param listener
     * @param responseClass
     */
    public void requestRandom(SocketDataListener listener, Class responseClass) {
        BaseCertRequest request = new BaseCertRequest();
        CertRequest data = new CertRequest();
        // Only the command is set, so every other CertRequest field and SignV are serialized as
        // null or 0.
        data.command = "RandomSXCA";
        request.Data = data;
        certOperate(request, listener, responseClass);
    }

    /**
     * 证书操作
     *
     * @param userInfo
     * @param certCommand
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void certOperate(BaseMSInfo userInfo, String certCommand, BaseRequestData certData,
                            SocketDataListener listener, Class responseClass) {
        BaseCertRequest request = new BaseCertRequest();
        CertRequest data = new CertRequest();
        data.companyId = userInfo.companyId;
        data.secretKey = userInfo.secretKey;
        data.keyLen = userInfo.algLength;
        // "SM2" must match exactly, including case, to be kept. Any other value becomes "RSA" plus
        // the key length, so "rsa" with algLength 2048 becomes "RSA2048", and the default 256
        // gives "RSA256". A null keyType throws NullPointerException here.
        data.keyType = (userInfo.keyType.equals("SM2") ? userInfo.keyType : "RSA" + userInfo.algLength);
        // The username also serves as userId, and it is the salt for the pin digest on the next
        // line.
        data.username = data.userId = userInfo.username;
        data.pin = digestPin(userInfo.pin, data.userId);
        data.command = "CertOperate";
        data.certCommand = certCommand;
        data.appId = appId;
        // certData is serialized as a nested object inside Data. Its runtime subclass decides
        // which extra fields appear.
        data.certData = certData;
        data.udid = udid;
        data.phoneBrand = phoneBrand;
        request.Data = data;
        certOperate(request, listener, responseClass);
    }

    /**
     * 证书更换用户信息
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void changeCertUserInfo(BaseMSInfo userInfo, BaseRequestData certData, SocketDataListener listener, Class responseClass) {
        certOperate(userInfo, "UpdateCertUserInfoThird", certData, listener, responseClass);
    }

    /**
     * 其他任务
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void doOtherThings(BaseMSInfo userInfo, DoOtherRequestData certData, SocketDataListener listener, Class responseClass) {
        // DoOtherRequestData is passed where BaseRequestData is expected, so the same CertOperate
        // envelope is used with the command "CertLegal".
        certOperate(userInfo, "CertLegal", certData, listener, responseClass);
    }

    /**
     * 发送业务码
     *
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void sendBusinessCode(SXCACertResponseCert certData, SocketDataListener listener, Class responseClass) {
        // Uses the SXCA request beans instead of BaseCertRequest. The command is set through a
        // setter, and no user or device fields are added.
        SXCABaseCertRequest request = new SXCABaseCertRequest();
        SXCACertRequest data = new SXCACertRequest();
        data.certData = certData;
        data.setCommand("BusinesscodeSXCA");
        request.Data = data;
        certOperate(request, listener, responseClass);
    }

    /**
     * 延期
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void delayCert(BaseMSInfo userInfo, BaseRequestData certData, SocketDataListener listener, Class responseClass) {
        certOperate(userInfo, "DelayCertThird", certData, listener, responseClass);
    }

    /**
     * 签发证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void generateCert(BaseMSInfo userInfo, BaseRequestData certData, SocketDataListener listener, Class responseClass) {
        certOperate(userInfo, "GenerateCertThird", certData, listener, responseClass);
    }

    /**
     * 吊销证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void revokeCert(BaseMSInfo userInfo, BaseRequestData certData, SocketDataListener listener, Class responseClass) {
        certOperate(userInfo, "RevokeCertThird", certData, listener, responseClass);
    }

    /**
     * 升级证书
     *
     * @param userInfo
     * @param certData
     * @param listener
     * @param responseClass
     */
    public void updateCert(BaseMSInfo userInfo, BaseRequestData certData, SocketDataListener listener, Class responseClass) {
        certOperate(userInfo, "UpdateCertThird", certData, listener, responseClass);
    }

    /**
     * 本地socket-处理handler
     */
    private static class ResponseHandler extends Handler {

        /**
         * The context is held weakly so that queued replies do not keep it alive. The listener is
         * held strongly.
         */
        private final WeakReference<Context> contextRef;
        private final SocketDataListener listener;

        /**
         * 响应事件
         *
         * @param context
         * @param listener
         */
        ResponseHandler(Context context, SocketDataListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            // If the context has been collected, the message is dropped and the listener is never
            // called.
            if (context != null) {
                // Code 100000 casts obj to SocketResponseData for onSocketData. Code 100001 passes
                // obj unchanged to onRawData. Any other code is ignored.
                switch (msg.what) {
                    case 100000:
                        listener.onSocketData((SocketResponseForm.SocketResponseData) msg.obj);
                        break;
                    case 100001:
                        listener.onRawData(msg.obj);
                        break;
                }
            }
        }
    }

}
