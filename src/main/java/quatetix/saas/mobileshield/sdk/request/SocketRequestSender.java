/*
 * Turns RSA and SM2 account, key and certificate operations into request beans, serializes them to
 * JSON with Gson and sends them to a business server, reporting results later to a
 * SocketDataListener. Every public method fills a fresh bean's Data part with caller values plus
 * fixed fields (command string, key type and length, serial number), usually attaches an empty
 * SignV part, and hands the bean to sendRequest with the response class to decode into.
 * sendRequest reads a boolean resource on each call and uses either an HTTP POST through
 * RawHttpTask or a BusinessSocketThread that answers through ResponseHandler. The Context from
 * construction is the only shared state.
 */
package quatetix.saas.mobileshield.sdk.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.CUSSocketRequestRSACertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSADecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAGenCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAGenCertWithP10InfoData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAImportP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAPinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSARegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSASignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAUpdateCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAVerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.CUSSocketRequestSM2CertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2DecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2GenCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2GenCertWithP10InfoData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2ImportP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2PinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2RegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2SignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2UpdateCertData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2VerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessSocketThread;
import quatetix.saas.mobileshield.sdk.network.RawHttpTask;

/**
 * Keeps no per-request state. Each call creates its own bean, Gson instance and transport object,
 * so one instance can issue many requests in a row, and none of them waits for an earlier one to
 * finish.
 */
public class SocketRequestSender {
    /**
     * Read by sendRequest and postJson for the transport switch, server address and port
     * resources. It is also handed to every transport object and response handler, and is never
     * replaced after construction.
     */
    private final Context context;

    /**
     * The context is not checked here; a null one only fails later, with a NullPointerException on
     * the first request when sendRequest reads its resources.
     */
    public SocketRequestSender(Context context) {
        this.context = context;
    }

    /**
     * Chooses the transport per call from R.bool.connectionType: true goes to postJson, false runs
     * a BusinessSocketThread. Both paths serialize requestBase with the same Gson settings, so the
     * JSON text is identical either way. Only the response side differs: the socket path gives
     * responseClass to the thread and reports through ResponseHandler, while the HTTP path gives
     * it to RawHttpTask and to BusinessModelSM2impl.SocketResponseHandler.
     */
    private void sendRequest(Object requestBase, SocketDataListener listener, Class responseClass) {
        // The resource is read on every request rather than cached, so the transport always
        // follows the current resource value.
        if (context.getResources().getBoolean(R.bool.connectionType)) {
            postJson(requestBase, listener, responseClass);
        } else {
            Gson encoder = new GsonBuilder().disableHtmlEscaping().create();
            // The thread starts at once and this method returns without waiting; the result
            // arrives later through ResponseHandler, which is created here on the calling thread.
            // A Handler built with the no-argument super constructor binds to that thread's
            // Looper, so this branch must run on a thread that has one (such as the main thread),
            // or Android throws a RuntimeException.
            new BusinessSocketThread(context).setRequest(encoder.toJson(requestBase)).setResponseClass(responseClass)
                    .setHandler(new ResponseHandler(context,listener)).start();
        }
    }

    /**
     * Builds and starts an asynchronous POST, and returns before any response exists. The listener
     * is called later by BusinessModelSM2impl.SocketResponseHandler, not by ResponseHandler.
     */
    private void postJson(final Object requestBase, SocketDataListener listener, Class responseClass) {
        // A new header map is made for each request, so headers never leak between calls; it
        // declares the body as JSON.
        Map<String, String> request_header = new HashMap<>();
        request_header.put("Content-Type","application/json");
        // Serialized with the same settings as the socket branch, so moving between transports
        // does not change the payload.
        String requestBody = new GsonBuilder().disableHtmlEscaping().create().toJson(requestBase);
        String ip = context.getResources().getString(R.string.business_ip);
        String port = context.getResources().getInteger(R.integer.business_port) + "";
        // The url is the ip string, a colon and the port in decimal, with no scheme or path added
        // here. For an ip resource value X and a port of 8443, url is X:8443.
        String url = ip + ":" + port;
        // responseClass goes both to the task and to its handler. start() launches the request and
        // control returns at once to the public builder that called sendRequest.
        new RawHttpTask(context, "post", responseClass)
                .setUrl(url)
                .setHeaders(request_header)
                .setBody(requestBody)
                .setHandler(new BusinessModelSM2impl.SocketResponseHandler(context, listener, responseClass))
                .setHeaders(request_header)
                .start();
    }

    /**
     * RSA PIN操作
     *
     * @param keyLen    密钥长度
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param user      账号
     * @param pin       PIN
     * @param newPin    新PIN
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void changeRsaPin(int keyLen, String companyId, String appId, String secretKey,
                             String user, String pin, String newPin, String udid, SocketDataListener handler) {

        // The Data part is a non-static inner class of the bean, so it has to be created through
        // the outer instance with outer.new, as every builder here does. This request carries both
        // the current pin and newPin.
        SocketRequestRSAPinOperateData businessDataRsaPinOperateBase = new SocketRequestRSAPinOperateData();

        SocketRequestRSAPinOperateData.PinOperateData data = businessDataRsaPinOperateBase.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = keyLen;
        // keyType is built from keyLen, so keyLen 2048 gives RSA2048 and keyLen 1024 gives
        // RSA1024; the number itself is sent in keyLen as well. No range check is made on keyLen.
        data.keyType = "RSA" + keyLen;
        data.newPin = newPin;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        // This builder fills userId with user but never assigns username, unlike the certificate
        // builders, which fill both.
        data.userId = user;
        // generateSerialNumber runs once per request bean with the same user and udid values sent
        // in userId and udid. Two calls therefore each get their own freshly computed value.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        businessDataRsaPinOperateBase.Data = data;

        // SignV is attached with empty cert, signAlgorithm and signature strings, so the JSON
        // carries a SignV object holding three empty strings rather than leaving it out. No
        // signing happens in this class.
        SocketRequestRSAPinOperateData.SignV signV = businessDataRsaPinOperateBase.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        businessDataRsaPinOperateBase.SignV = signV;

        // Responses are decoded as SocketResponseRSAForm. Every RSA builder in this class passes
        // this class, and every SM2 builder passes SocketResponseSM2Form.
        sendRequest(businessDataRsaPinOperateBase, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA检查PIN是否正确
     *
     * @param keyLen    密钥长度
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param user      userId或username
     * @param pin       PIN
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void checkRsaPin(int keyLen, String companyId, String appId, String secretKey,
                            String user, String pin, String udid, SocketDataListener handler) {

        // Uses the same bean and fields as changeRsaPin, with command checkPin; newPin is never
        // assigned, so if it stays null Gson leaves it out of the JSON.
        SocketRequestRSAPinOperateData businessDataRsaPinOperateBase = new SocketRequestRSAPinOperateData();

        SocketRequestRSAPinOperateData.PinOperateData data = businessDataRsaPinOperateBase.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = keyLen;
        // The same keyLen to keyType rule applies, so 2048 gives RSA2048.
        data.keyType = "RSA" + keyLen;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        businessDataRsaPinOperateBase.Data = data;

        SocketRequestRSAPinOperateData.SignV signV = businessDataRsaPinOperateBase.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        businessDataRsaPinOperateBase.SignV = signV;

        // Apart from the missing newPin, the command string is the only difference from the
        // request changeRsaPin sends.
        sendRequest(businessDataRsaPinOperateBase, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA生成证书(by P10)
     *
     * @param keyLen    密钥长度
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param user      userId或username
     * @param p10       p10字符串
     * @param certData  证书相关信息
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void genRsaCertWithP10(int keyLen, String companyId, String appId, String secretKey,
                                  String user, String p10, UserInfoForP10Data certData, String udid, SocketDataListener handler) {
        // Command GenCert_fjjh is used by this builder and by genSm2CertWithP10 alike; only the
        // bean type, key fields and response class differ.
        final String command = "GenCert_fjjh";
        SocketRequestRSAGenCertWithP10InfoData socketRequestRSAGenCertData = new SocketRequestRSAGenCertWithP10InfoData();

        SocketRequestRSAGenCertWithP10InfoData.Data data = socketRequestRSAGenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        // user fills both userId and username, so a caller cannot send different values for the
        // two.
        data.username = user;
        // The p10 string is forwarded exactly as given; no format or emptiness check happens
        // before it is sent.
        data.p10 = p10;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        data.clientType = "Android";
        // certData is serialized as a nested JSON object under Data, with whatever fields
        // UserInfoForP10Data holds. A null certData is dropped by Gson rather than sent as null.
        data.certData = certData;
        socketRequestRSAGenCertData.Data = data;

        SocketRequestRSAGenCertWithP10InfoData.SignV signV = socketRequestRSAGenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAGenCertData.SignV = signV;

        // Serialization happens inside sendRequest before it returns, so changing certData after
        // this call does not change the request already built.
        sendRequest(socketRequestRSAGenCertData, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA生成证书(by 用户信息)
     *
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param keyLen    密钥长度
     * @param user      userId或username
     * @param udid      机器唯一标识
     * @param pin       PIN
     * @param dn        dn
     * @param handler   数据回调
     */
    public void genRsaCertWithUserInfo(String companyId, String appId, String secretKey, int keyLen,
                                       String user, String pin, String udid, String dn, SocketDataListener handler) {
        // Unlike genRsaCertWithPin, which sends command GenCert, this variant sends
        // GenCert_UserInfo and adds the caller's dn. Its parameter order also differs: keyLen is
        // fourth here but first there.
        final String command = "GenCert_UserInfo";
        SocketRequestRSAGenCertData socketRequestRSAGenCertData = new SocketRequestRSAGenCertData();

        SocketRequestRSAGenCertData.Data data = socketRequestRSAGenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.username = user;
        data.pin = pin;
        // dn comes from the caller here and is passed through unchanged. The register and
        // business-data builders send a fixed dn literal instead.
        data.dn = dn;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAGenCertData.Data = data;

        SocketRequestRSAGenCertData.SignV signV = socketRequestRSAGenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAGenCertData.SignV = signV;

        // The call returns as soon as the transport starts; the listener is called later with the
        // decoded SocketResponseRSAForm data.
        sendRequest(socketRequestRSAGenCertData, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA注册云证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param certBusData 证书相关信息
     * @param handler 数据回调
     */
    public void registRsaCert(String companyId, String appId, String secretKey, int keyLen, String user, String pin, String udid, CertBusData certBusData, SocketDataListener handler) {
        // Builds a RegistCert request from CertBusData. This builder assigns no SignV part, so
        // what goes out for SignV depends only on how CUSSocketRequestRSACertData initialises that
        // field.
        final String command = "RegistCert";
        CUSSocketRequestRSACertData cusSocketRequestRSACertData = new CUSSocketRequestRSACertData();

        CUSSocketRequestRSACertData.Data data = cusSocketRequestRSACertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = keyLen;
        data.keyType = "RSA"+keyLen;
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        data.userId = user;
        // The dn is a fixed literal whatever the caller passes; registRsaCertUserInfo is the RSA
        // register variant that takes dn as a parameter.
        data.dn = "C=CN,L=test,OU=test,CN=test";
        // phoneBrand is only set by the register builders and by those that use the CUS...CertData
        // beans; the PIN, sign, verify and decrypt requests never carry it.
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        // certBusData is read getter by getter, so a null argument throws a NullPointerException
        // here, before sendRequest runs and with nothing sent.
        data.idNumber=certBusData.getIdNumber();
        data.opName=certBusData.getOpName();
        data.cardType=certBusData.getCardType();
        data.unitedNo=certBusData.getUnitedNo();
        data.operType=certBusData.getOperType();
        cusSocketRequestRSACertData.Data = data;

        sendRequest(cusSocketRequestRSACertData, handler, SocketResponseRSAForm.class);
    }

    /**
     * RSA吊销证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void revokeRsaCertSWCA(String companyId, String appId, String secretKey, int keyLen, String user, String pin, String udid, SocketDataListener handler) {
        // RevokeCertSWCA carries the pin, while revokeRsaCert (command CertRevoke) fills the same
        // bean type without one.
        final String command = "RevokeCertSWCA";
        SocketRequestRSAUpdateCertData socketRequestRSAUpdateCertData = new SocketRequestRSAUpdateCertData();

        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = socketRequestRSAUpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.pin = pin;
        data.companyId = companyId;
        data.keyLen = keyLen;
        // keyType follows keyLen, so 4096 gives RSA4096.
        data.keyType = "RSA" + keyLen;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAUpdateCertData.Data = data;

        SocketRequestRSAUpdateCertData.SignV signV = socketRequestRSAUpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAUpdateCertData.SignV = signV;

        // Like every builder, this sends no local state beyond the bean; the server answer reaches
        // the listener asynchronously.
        sendRequest(socketRequestRSAUpdateCertData, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA更新证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void updateRsaCertSWCA(String companyId, String appId, String secretKey, int keyLen, String user, String pin, String udid, String dn, SocketDataListener handler) {
        // Uses the same bean as the RSA revoke builders. This one carries both pin and a
        // caller-supplied dn, while updateRsaCert (command CertUpdate) sends dn without a pin.
        final String command = "UpdateCertSWCA";
        SocketRequestRSAUpdateCertData socketRequestRSAUpdateCertData = new SocketRequestRSAUpdateCertData();

        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = socketRequestRSAUpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.dn = dn;
        data.pin = pin;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        // The serial number again comes from user and udid, computed just before the bean is
        // handed off.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAUpdateCertData.Data = data;

        SocketRequestRSAUpdateCertData.SignV signV = socketRequestRSAUpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAUpdateCertData.SignV = signV;

        sendRequest(socketRequestRSAUpdateCertData, handler,SocketResponseRSAForm.class);

    }

    /**
     * RSA生成证书(by 证书相关信息)
     * @param companyId 商编
     * @param appId   业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user      userId或username
     * @param udid      机器唯一标识
     * @param certBusData 证书相关信息
     * @param handler  数据回调
     */
    public void genRsaCertWithBusData(String companyId, String appId, String secretKey, int keyLen,
                                      String user, String udid, CertBusData certBusData, SocketDataListener handler) {
        // Fills the same bean and fields as registRsaCert except that the command is GenCert and
        // there is no pin. Like registRsaCert, it assigns no SignV part.
        final String command = "GenCert";
        CUSSocketRequestRSACertData cusSocketRequestRSACertData = new CUSSocketRequestRSACertData();

        CUSSocketRequestRSACertData.Data data = cusSocketRequestRSACertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = keyLen;
        data.keyType = "RSA"+keyLen;
        data.username = user;
        data.udid = udid;
        data.userId = user;
        // The fixed dn literal is sent here too; the caller has no way to change it through this
        // method.
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        // certBusData must not be null for the same reason as in registRsaCert: the getters are
        // called before anything is sent.
        data.idNumber=certBusData.getIdNumber();
        data.opName=certBusData.getOpName();
        data.cardType=certBusData.getCardType();
        data.unitedNo=certBusData.getUnitedNo();
        data.operType=certBusData.getOperType();
        cusSocketRequestRSACertData.Data = data;

        sendRequest(cusSocketRequestRSACertData, handler, SocketResponseRSAForm.class);

    }

    /**
     * RSA证书吊销
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void revokeRsaCert(String companyId, String appId, String secretKey, int keyLen, String user, String udid, SocketDataListener handler) {
        // CertRevoke sends neither pin nor dn; only the identity fields, key fields and serial
        // number are filled.
        final String command = "CertRevoke";
        SocketRequestRSAUpdateCertData socketRequestRSAUpdateCertData = new SocketRequestRSAUpdateCertData();

        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = socketRequestRSAUpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAUpdateCertData.Data = data;

        SocketRequestRSAUpdateCertData.SignV signV = socketRequestRSAUpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAUpdateCertData.SignV = signV;

        // The response is decoded as SocketResponseRSAForm, like every RSA request.
        sendRequest(socketRequestRSAUpdateCertData, handler, SocketResponseRSAForm.class);

    }

    /**
     * SM2 PIN操作
     *
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param user      userId或username
     * @param pin       PIN
     * @param newPin    新PIN
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void changeSm2Pin(String companyId, String appId, String secretKey,
                             String user, String pin, String newPin, String udid, SocketDataListener handler) {
        // SM2 builders take no key length: keyLen is fixed at 256 and keyType at SM2, while RSA
        // derives keyType from a caller-given keyLen.
        SocketRequestSM2PinOperateData socketRequestSM2PinOperateData = new SocketRequestSM2PinOperateData();

        SocketRequestSM2PinOperateData.PinOperateData data = socketRequestSM2PinOperateData.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "changePin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.newPin = newPin;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        // Same serial number rule as the RSA builders, computed from user and udid.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2PinOperateData.Data = data;

        SocketRequestSM2PinOperateData.SignV signV = socketRequestSM2PinOperateData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2PinOperateData.SignV = signV;

        // SM2 responses are decoded as SocketResponseSM2Form.
        sendRequest(socketRequestSM2PinOperateData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2检查PIN是否正确
     *
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param user      userId或username
     * @param pin       PIN
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void checkSm2Pin(String companyId, String appId, String secretKey,
                            String user, String pin, String udid, SocketDataListener handler) {
        // Matches changeSm2Pin except that the command is checkPin and newPin is never assigned.
        SocketRequestSM2PinOperateData socketRequestSM2PinOperateData = new SocketRequestSM2PinOperateData();

        SocketRequestSM2PinOperateData.PinOperateData data = socketRequestSM2PinOperateData.new PinOperateData();
        data.appId = appId;
        data.clientType = "Android";
        data.command = "checkPin";
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2PinOperateData.Data = data;

        SocketRequestSM2PinOperateData.SignV signV = socketRequestSM2PinOperateData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2PinOperateData.SignV = signV;

        // Only the command string and the missing newPin set this request apart from
        // changeSm2Pin's.
        sendRequest(socketRequestSM2PinOperateData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2注册
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param reserved 未使用
     * @param user userId或username
     * @param pin PIN
     * @param p1 p1
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void registSm2(String companyId, String appId, String secretKey, String reserved, String user, String pin, String p1, String udid, Object handler) {
        // handler is declared as Object and only cast to SocketDataListener when sendRequest is
        // called. Any other object therefore compiles but throws a ClassCastException after the
        // bean is built, with nothing sent, while a null handler passes the cast.
        final String command = "Register";
        SocketRequestSM2RegisterData socketRequestSMRegisterData = new SocketRequestSM2RegisterData();

        SocketRequestSM2RegisterData.Data data = socketRequestSMRegisterData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        // The fixed dn literal is sent; this builder has no dn parameter.
        data.dn = "C=CN,L=test,OU=test,CN=test";
        // p1 is copied into the Data part unchanged; the RSA register request built by registRsa
        // carries no p1 field.
        data.p1 = p1;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        socketRequestSMRegisterData.Data = data;

        // No SignV part is assigned, so SignV is serialized as CUS...-style defaults of
        // SocketRequestSM2RegisterData leave it.
        sendRequest(socketRequestSMRegisterData, (SocketDataListener) handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2解密信封
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId
     * @param pin PIN
     * @param cipher cipher
     * @param cipherData cipherData
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2Env(String companyId, String appId, String secretKey, String user, String pin, String cipher, String cipherData, String udid, SocketDataListener handler) {
        // cipher goes to firstCipher and cipherData to cipherData. decryptSm2Gb and decryptSm2Gld
        // fill the same two fields but take the arguments in the opposite order (cipherData before
        // cipher), so a caller moving between these methods must swap them.
        final String command = "DEC_ENV_BX";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.firstCipher = cipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        // The decrypted result is not produced here; it comes back only through the listener once
        // the server answers.
        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2注册云证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param p1 p1
     * @param udid 机器唯一标识
     * @param certBusData 证书相关信息
     * @param handler 数据回调
     */
    public void registSm2Cert(String companyId, String appId, String secretKey, String user, String pin, String p1, String udid, CertBusData certBusData, SocketDataListener handler) {
        // Fills the same fields as registRsaCert plus p1, with fixed SM2 key values. Here too no
        // SignV part is assigned and the dn is the fixed literal.
        final String command = "RegistCert";
        CUSSocketRequestSM2CertData cusSocketRequestSM2CertData = new CUSSocketRequestSM2CertData();

        CUSSocketRequestSM2CertData.Data data = cusSocketRequestSM2CertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.p1 = p1;
        data.userId = user;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        // A null certBusData throws at the first getter, before any request is sent.
        data.idNumber=certBusData.getIdNumber();
        data.opName=certBusData.getOpName();
        data.cardType=certBusData.getCardType();
        data.unitedNo=certBusData.getUnitedNo();
        data.operType=certBusData.getOperType();
        cusSocketRequestSM2CertData.Data = data;

        sendRequest(cusSocketRequestSM2CertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2批量解密数据
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId
     * @param pin PIN
     * @param bxCipherDecObjs 待解密数据列表
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2BxBatch(String companyId, String appId, String secretKey, String user, String pin, List<BxCipherDecObj> bxCipherDecObjs, String udid, SocketDataListener handler) {
        // The list goes into the bean by reference and is turned into a JSON array inside
        // sendRequest before this method returns, so the caller may modify it afterwards. An empty
        // list is sent as an empty array and a null list is left out.
        final String command = "BAT_DEC_Data_BX";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.bxCipherDecObjs = bxCipherDecObjs;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        // A single request carries the whole batch; the listener is called once per response, not
        // once per element.
        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2服务器端解密数据
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId
     * @param pin PIN
     * @param cipherData cipherData
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2Server(String companyId, String appId, String secretKey, String user, String pin, String cipherData, String udid, SocketDataListener handler) {
        // Sends only cipherData and never firstCipher. decryptSm2Data, by contrast, puts its
        // single input in firstCipher under command DataDec.
        final String command = "DataDecServer";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        // Same SM2 response class as the other decrypt builders.
        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2解密国标信封
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId
     * @param pin PIN
     * @param cipherData cipherData
     * @param cipher cipher
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2Gb(String companyId, String appId, String secretKey, String user, String pin, String cipherData, String cipher, String udid, SocketDataListener handler) {
        // Parameter order is cipherData then cipher, the reverse of decryptSm2Env, although both
        // end up in the same cipherData and firstCipher fields.
        final String command = "DecGBEnvByServer";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.firstCipher = cipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        // Only the command string DecGBEnvByServer tells this request apart from the ones
        // decryptSm2Env and decryptSm2Gld build.
        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2生成证书(by 用户数据)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId 或username
     * @param udid 机器唯一标识
     * @param certBusData 证书相关信息
     * @param handler 数据回调
     */
    public void genSm2CertWithBusData(String companyId, String appId, String secretKey, String user, String udid, CertBusData certBusData, SocketDataListener handler) {
        // The SM2 counterpart of genRsaCertWithBusData, using command GenCert with no pin and no
        // SignV part. Unlike registSm2Cert, it has no p1.
        final String command = "GenCert";
        CUSSocketRequestSM2CertData cusSocketRequestSM2CertData = new CUSSocketRequestSM2CertData();

        CUSSocketRequestSM2CertData.Data data = cusSocketRequestSM2CertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = user;
        data.udid = udid;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.userId = user;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        // All five business values come from certBusData getters, so certBusData must be non-null.
        data.idNumber=certBusData.getIdNumber();
        data.opName=certBusData.getOpName();
        data.cardType=certBusData.getCardType();
        data.unitedNo=certBusData.getUnitedNo();
        data.operType=certBusData.getOperType();
        cusSocketRequestSM2CertData.Data = data;

        sendRequest(cusSocketRequestSM2CertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2生成证书(by P10)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param p10 p10字符串
     * @param certData 证书相关信息
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void genSm2CertWithP10(String companyId, String appId, String secretKey, String user, String p10, UserInfoForP10Data certData, String udid, SocketDataListener handler) {
        // Shares command GenCert_fjjh with genRsaCertWithP10; the key fields are fixed to SM2 and
        // 256 instead of being derived from keyLen.
        final String command = "GenCert_fjjh";
        SocketRequestSM2GenCertWithP10InfoData socketRequestSM2GenCertData = new SocketRequestSM2GenCertWithP10InfoData();

        SocketRequestSM2GenCertWithP10InfoData.Data data = socketRequestSM2GenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.username = user;
        data.p10 = p10;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        data.clientType = "Android";
        // certData is nested under Data as in the RSA variant, and is dropped by Gson when null.
        data.certData = certData;
        socketRequestSM2GenCertData.Data = data;

        SocketRequestSM2GenCertWithP10InfoData.SignV signV = socketRequestSM2GenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2GenCertData.SignV = signV;

        sendRequest(socketRequestSM2GenCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2证书吊销
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void revokeSm2Cert(String companyId, String appId, String secretKey, String user, String udid, SocketDataListener handler) {
        // Like revokeRsaCert, this sends no pin or dn, only the identity, key and serial fields.
        final String command = "CertRevoke";
        SocketRequestSM2UpdateCertData socketRequestSM2UpdateCertData = new SocketRequestSM2UpdateCertData();

        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = socketRequestSM2UpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.udid = udid;
        data.userId = user;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2UpdateCertData.Data = data;

        SocketRequestSM2UpdateCertData.SignV signV = socketRequestSM2UpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2UpdateCertData.SignV = signV;

        // The listener receives the revoke outcome asynchronously through whichever transport
        // sendRequest chose.
        sendRequest(socketRequestSM2UpdateCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * RSA解密加密数据
     * @param keyLen 密钥长度
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param encData encData
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptRsaData(int keyLen, String companyId, String appId, String secretKey, String user, String pin, String encData, String udid, SocketDataListener handler) {
        // RSA decryption sends its input in encData; the SM2 decrypt builders use firstCipher and
        // cipherData instead.
        final String command = "DataDec";
        SocketRequestRSADecryptData socketRequestRSADecryptData = new SocketRequestRSADecryptData();

        SocketRequestRSADecryptData.Data data = socketRequestRSADecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.encData = encData;
        data.keyLen = keyLen;
        // keyType is built from keyLen as elsewhere, so 2048 gives RSA2048.
        data.keyType = "RSA" + keyLen;
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSADecryptData.Data = data;

        SocketRequestRSADecryptData.SignV signV = socketRequestRSADecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSADecryptData.SignV = signV;

        sendRequest(socketRequestRSADecryptData, handler,SocketResponseRSAForm.class);

    }

    /**
     * RSA生成证书(by PIN)
     * @param keyLen 密钥长度
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void genRsaCertWithPin(int keyLen, String companyId, String appId, String secretKey, String user, String pin, String udid, SocketDataListener handler) {
        // Shares command GenCert with genRsaCertWithBusData but uses SocketRequestRSAGenCertData,
        // sending a pin and neither business data nor dn.
        final String command = "GenCert";
        SocketRequestRSAGenCertData socketRequestRSAGenCertData = new SocketRequestRSAGenCertData();

        SocketRequestRSAGenCertData.Data data = socketRequestRSAGenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.username = user;
        data.pin = pin;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAGenCertData.Data = data;

        SocketRequestRSAGenCertData.SignV signV = socketRequestRSAGenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAGenCertData.SignV = signV;

        // Returns at once; the generated certificate data reaches the listener later.
        sendRequest(socketRequestRSAGenCertData, handler,SocketResponseRSAForm.class);

    }

    /**
     * RSA注册证书(by 用户信息)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void registRsaCertUserInfo(String companyId, String appId, String secretKey, int keyLen, String user, String pin, String udid, String dn, SocketDataListener handler) {
        // Command RegistCertUserInfoSWCA uses the same bean as registRsaCert, but dn comes from
        // the caller and a SignV part is attached.
        final String command = "RegistCertUserInfoSWCA";
        CUSSocketRequestRSACertData cusSocketRequestRSACertData = new CUSSocketRequestRSACertData();

        CUSSocketRequestRSACertData.Data data = cusSocketRequestRSACertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        data.userId = user;
        // The caller's dn replaces the fixed literal that the other RSA register builders send.
        data.dn = dn;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);

        CUSSocketRequestRSACertData.SignV signV = cusSocketRequestRSACertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";

        // Here SignV and Data are attached only after both are filled; the order does not matter,
        // because nothing is serialized until sendRequest.
        cusSocketRequestRSACertData.SignV = signV;
        cusSocketRequestRSACertData.Data = data;

        sendRequest(cusSocketRequestRSACertData, handler,SocketResponseRSAForm.class);

    }

    /**
     * RSA更新证书
     * 
     * @param keyLen 密钥长度
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void updateRsaCert(String companyId, String appId, String secretKey, int keyLen, String user, String udid, String dn, SocketDataListener handler) {
        // CertUpdate carries a caller dn but no pin, unlike updateRsaCertSWCA, which sends both.
        // Note that keyLen is the fourth parameter in this signature.
        final String command = "CertUpdate";
        SocketRequestRSAUpdateCertData socketRequestRSAUpdateCertData = new SocketRequestRSAUpdateCertData();

        SocketRequestRSAUpdateCertData.UpdateCertBaseData data = socketRequestRSAUpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        // The serial number is computed from user and udid like every other request.
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAUpdateCertData.Data = data;

        SocketRequestRSAUpdateCertData.SignV signV = socketRequestRSAUpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAUpdateCertData.SignV = signV;

        sendRequest(socketRequestRSAUpdateCertData, handler,SocketResponseRSAForm.class);

    }

    /**
     * SM2签名
     * 
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param userId userId或username
     * @param e e
     * @param pin PIN
     * @param q1 q1
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void signSm2(String companyId, String appId, String secretKey, String userId, String e, String pin, String q1, String udid, Object handler) {
        // handler is an Object cast to SocketDataListener when sendRequest is called, as in
        // registSm2, so a non-listener argument throws a ClassCastException there.
        final String command = "Sign";
        SocketRequestSM2SignData socketRequestSM2SignData = new SocketRequestSM2SignData();

        SocketRequestSM2SignData.SignBaseData signBaseData = socketRequestSM2SignData.new SignBaseData();
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.companyId = companyId;
        signBaseData.command = command;
        signBaseData.username = userId;
        signBaseData.pin = pin;
        signBaseData.keyLen = 256;
        signBaseData.keyType = "SM2";
        // e and q1 are forwarded unchanged; signRsa sends e but has no q1.
        signBaseData.e = e;
        signBaseData.q1 = q1;
        // The single userId parameter fills both username and userId.
        signBaseData.userId = userId;
        signBaseData.clientType = "Android";
        signBaseData.udid = udid;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userId, udid);
        socketRequestSM2SignData.Data = signBaseData;

        SocketRequestSM2SignData.SignV signV = socketRequestSM2SignData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2SignData.SignV = signV;

        sendRequest(socketRequestSM2SignData, (SocketDataListener) handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2生成证书(by PIN)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void genSm2CertWithPin(String companyId, String appId, String secretKey, String user, String pin, String udid, SocketDataListener handler) {
        // The SM2 counterpart of genRsaCertWithPin, with command GenCert, a pin and no dn.
        final String command = "GenCert";
        SocketRequestSM2GenCertData socketRequestSM2GenCertData = new SocketRequestSM2GenCertData();

        SocketRequestSM2GenCertData.Data data = socketRequestSM2GenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.username = user;
        data.pin = pin;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2GenCertData.Data = data;

        SocketRequestSM2GenCertData.SignV signV = socketRequestSM2GenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2GenCertData.SignV = signV;

        // The response is decoded as SocketResponseSM2Form.
        sendRequest(socketRequestSM2GenCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2生成证书(by 用户信息)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void genSm2CertUserInfo(String companyId, String appId, String secretKey, String user, String pin, String udid, String dn, SocketDataListener handler) {
        // Differs from genSm2CertWithPin only in the command GenCert_UserInfo and the added caller
        // dn.
        final String command = "GenCert_UserInfo";
        SocketRequestSM2GenCertData socketRequestSM2GenCertData = new SocketRequestSM2GenCertData();

        SocketRequestSM2GenCertData.Data data = socketRequestSM2GenCertData.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.username = user;
        data.pin = pin;
        // dn is forwarded unchanged, with no format check.
        data.dn = dn;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2GenCertData.Data = data;

        SocketRequestSM2GenCertData.SignV signV = socketRequestSM2GenCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2GenCertData.SignV = signV;

        sendRequest(socketRequestSM2GenCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2 更新证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void updateSm2Cert(String companyId, String appId, String secretKey, String user, String udid, String dn, SocketDataListener handler) {
        // The SM2 counterpart of updateRsaCert: command CertUpdate with a caller dn and no pin.
        final String command = "CertUpdate";
        SocketRequestSM2UpdateCertData socketRequestSM2UpdateCertData = new SocketRequestSM2UpdateCertData();

        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = socketRequestSM2UpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2UpdateCertData.Data = data;

        SocketRequestSM2UpdateCertData.SignV signV = socketRequestSM2UpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2UpdateCertData.SignV = signV;

        // Returns once the transport starts; the outcome reaches the listener later.
        sendRequest(socketRequestSM2UpdateCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * RSA导入P10证书请求
     * @param keyLen 密钥长度
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param p10 p10字符串
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void importRsaP10(int keyLen, String companyId, String appId, String secretKey, String user, String pin, String p10, String udid, SocketDataListener handler) {
        // ImportP10 sends a pin with the request, while the GenCert_fjjh builders send p10 without
        // one.
        final String command = "ImportP10";
        SocketRequestRSAImportP10Data socketRequestRSAImportP10Data = new SocketRequestRSAImportP10Data();

        SocketRequestRSAImportP10Data.Data data = socketRequestRSAImportP10Data.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;

        // The Data field set here is the upper-case P10, while the GenCert_fjjh builders fill a
        // lower-case p10 field.
        data.P10 = p10;
        data.pin = pin;
        data.username = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAImportP10Data.Data = data;

        SocketRequestRSAImportP10Data.SignV signV = socketRequestRSAImportP10Data.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAImportP10Data.SignV = signV;

        sendRequest(socketRequestRSAImportP10Data, handler,SocketResponseRSAForm.class);

    }

    /**
     * RSA注册
     *
     * @param companyId 商编
     * @param appId     业务号
     * @param secretKey 密钥
     * @param keyLen    密钥长度
     * @param p1        未使用
     * @param user      userId或username
     * @param pin       PIN
     * @param udid      机器唯一标识
     * @param handler   数据回调
     */
    public void registRsa(String companyId, String appId, String secretKey, int keyLen, String p1, String user, String pin, String udid, SocketDataListener handler) {
        // Command Register with the fixed dn literal and phoneBrand. Like registSm2, this builder
        // assigns no SignV part.
        final String command = "Register";
        SocketRequestRSARegisterData socketRequestRSARegisterData = new SocketRequestRSARegisterData();

        SocketRequestRSARegisterData.Data data = socketRequestRSARegisterData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = keyLen;
        data.keyType = "RSA" + keyLen;
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        data.userId = user;
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestRSARegisterData.Data = data;

        // The bean is serialized inside sendRequest, so nothing the caller changes later affects
        // this request.
        sendRequest(socketRequestRSARegisterData, handler,SocketResponseRSAForm.class);

    }

    /**
     * SM2解密信封(GLD)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId
     * @param pin PIN
     * @param cipherData cipherData
     * @param cipher cipher
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2Gld(String companyId, String appId, String secretKey, String user, String pin, String cipherData, String cipher, String udid, SocketDataListener handler) {

        // Command DEC_ENV_GLD, with cipher in firstCipher and cipherData in cipherData. Arguments
        // come cipherData first, as in decryptSm2Gb.
        final String command = "DEC_ENV_GLD";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.firstCipher = cipher;
        data.cipherData = cipherData;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2解密数据
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param cipher cipher
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void decryptSm2Data(String companyId, String appId, String secretKey, String user, String pin, String cipher, String udid, SocketDataListener handler) {
        // The single cipher argument goes to firstCipher and cipherData is never assigned, the
        // reverse of decryptSm2Server.
        final String command = "DataDec";
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();

        SocketRequestSM2DecryptData.Data data = socketRequestSM2DecryptData.new Data();
        data.appId = appId;
        data.clientType = "Android";
        data.command = command;
        data.companyId = companyId;
        data.firstCipher = cipher;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.pin = pin;
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2DecryptData.Data = data;

        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2DecryptData.SignV = signV;

        // Uses the same response class as every SM2 request.
        sendRequest(socketRequestSM2DecryptData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2吊销证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void revokeSm2CertSWCA(String companyId, String appId, String secretKey, String user, String pin, String udid, SocketDataListener handler) {
        // RevokeCertSWCA for SM2 carries the pin, while revokeSm2Cert (command CertRevoke) does
        // not.
        final String command = "RevokeCertSWCA";
        SocketRequestSM2UpdateCertData socketRequestSM2UpdateCertData = new SocketRequestSM2UpdateCertData();

        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = socketRequestSM2UpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2UpdateCertData.Data = data;

        SocketRequestSM2UpdateCertData.SignV signV = socketRequestSM2UpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2UpdateCertData.SignV = signV;

        sendRequest(socketRequestSM2UpdateCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * RSA签名
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param e e
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void signRsa(String companyId, String appId, String secretKey, int keyLen, String user, String e, String pin, String udid, SocketDataListener handler) {
        // RSA sign requests carry e but no q1, unlike signSm2. The listener parameter is typed
        // here, so no cast is needed.
        final String command = "Sign";
        SocketRequestRSASignData socketRequestRSASignData = new SocketRequestRSASignData();

        SocketRequestRSASignData.SignBaseData signBaseData = socketRequestRSASignData.new SignBaseData();
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.companyId = companyId;
        signBaseData.command = command;
        signBaseData.username = user;
        signBaseData.pin = pin;
        signBaseData.keyLen = keyLen;
        // keyType is derived from keyLen, so 2048 gives RSA2048.
        signBaseData.keyType = "RSA" + keyLen;
        signBaseData.e = e;
        signBaseData.clientType = "Android";
        signBaseData.userId = user;
        signBaseData.udid = udid;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSASignData.Data = signBaseData;

        SocketRequestRSASignData.SignV signV = socketRequestRSASignData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSASignData.SignV = signV;

        sendRequest(socketRequestRSASignData, handler,SocketResponseRSAForm.class);

    }

    /**
     * SM2注册云证书(by 用户信息)
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param dn dn
     * @param p1 p1
     * @param handler 数据回调
     */
    public void registSm2CertUserInfo(String companyId, String appId, String secretKey, String user, String pin, String udid, String dn, String p1, SocketDataListener handler) {
        // Same bean and command as registSm2Cert's SWCA counterpart, but with a caller dn and p1,
        // no CertBusData, and an empty SignV part.
        final String command = "RegistCertUserInfoSWCA";
        CUSSocketRequestSM2CertData cusSocketRequestSM2CertData = new CUSSocketRequestSM2CertData();

        CUSSocketRequestSM2CertData.Data data = cusSocketRequestSM2CertData.new Data();
        data.appId = appId;
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.command = command;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.username = user;
        data.udid = udid;
        data.pin = pin;
        data.p1 = p1;
        data.dn = dn;
        data.userId = user;
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);

        CUSSocketRequestSM2CertData.SignV signV = cusSocketRequestSM2CertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        // Data and SignV are set just before sending; only their presence when sendRequest
        // serializes the bean matters.
        cusSocketRequestSM2CertData.Data = data;
        cusSocketRequestSM2CertData.SignV = signV;
        sendRequest(cusSocketRequestSM2CertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * RSA验签
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param keyLen 密钥长度
     * @param user userId或username
     * @param e e
     * @param signdata signData
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void verifyRsa(String companyId, String appId, String secretKey, int keyLen, String user, String e, String signdata, String udid, SocketDataListener handler) {
        // Verify requests carry neither a pin nor clientType; e is forwarded unchanged and
        // signdata goes into the signData field.
        final String command = "Verify";

        SocketRequestRSAVerifyData socketRequestRSAVerifyData = new SocketRequestRSAVerifyData();

        SocketRequestRSAVerifyData.VerifyBaseData verifyBaseData = socketRequestRSAVerifyData.new VerifyBaseData();
        verifyBaseData.appId = appId;
        verifyBaseData.secretKey = secretKey;
        verifyBaseData.companyId = companyId;
        verifyBaseData.e = e;
        verifyBaseData.keyLen = keyLen;
        // keyType follows keyLen, so 1024 gives RSA1024.
        verifyBaseData.keyType = "RSA" + keyLen;
        verifyBaseData.signData = signdata;
        verifyBaseData.command = command;
        verifyBaseData.username = user;
        verifyBaseData.userId = user;
        verifyBaseData.udid = udid;
        verifyBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestRSAVerifyData.Data = verifyBaseData;

        SocketRequestRSAVerifyData.SignV signV = socketRequestRSAVerifyData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAVerifyData.SignV = signV;

        sendRequest(socketRequestRSAVerifyData, handler,SocketResponseRSAForm.class);

    }

    /**
     * SM2更新证书
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param udid 机器唯一标识
     * @param dn dn
     * @param handler 数据回调
     */
    public void updateSm2CertSWCA(String companyId, String appId, String secretKey, String user, String pin, String udid, String dn, SocketDataListener handler) {
        // Carries both pin and a caller dn, while updateSm2Cert sends the dn without a pin.
        final String command = "UpdateCertSWCA";
        SocketRequestSM2UpdateCertData socketRequestSM2UpdateCertData = new SocketRequestSM2UpdateCertData();

        SocketRequestSM2UpdateCertData.UpdateCertBaseData data = socketRequestSM2UpdateCertData.new UpdateCertBaseData();
        data.appId = appId;
        data.secretKey = secretKey;
        data.command = command;
        data.username = user;
        data.userId = user;
        data.udid = udid;
        data.dn = dn;
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user,udid);
        socketRequestSM2UpdateCertData.Data = data;

        SocketRequestSM2UpdateCertData.SignV signV = socketRequestSM2UpdateCertData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2UpdateCertData.SignV = signV;

        // The outcome reaches the listener asynchronously, as with every builder.
        sendRequest(socketRequestSM2UpdateCertData, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2导入P10证书请求
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param pin PIN
     * @param p10 p10字符串
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void importSm2P10(String companyId, String appId, String secretKey, String user, String pin, String p10, String udid, SocketDataListener handler) {
        // Same shape as importRsaP10, with fixed SM2 key fields; the request is placed in the
        // upper-case P10 field.
        final String command = "ImportP10";
        SocketRequestSM2ImportP10Data socketRequestSM2ImportP10Data = new SocketRequestSM2ImportP10Data();

        SocketRequestSM2ImportP10Data.Data data = socketRequestSM2ImportP10Data.new Data();
        data.appId = appId;
        data.command = command;
        data.companyId = companyId;
        data.pin = pin;
        data.keyLen = 256;
        data.keyType = "SM2";
        data.udid = udid;
        data.secretKey = secretKey;
        data.userId = user;

        data.P10 = p10;
        data.username = user;
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2ImportP10Data.Data = data;

        SocketRequestSM2ImportP10Data.SignV signV = socketRequestSM2ImportP10Data.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2ImportP10Data.SignV = signV;

        sendRequest(socketRequestSM2ImportP10Data, handler,SocketResponseSM2Form.class);

    }

    /**
     * SM2验签
     * @param companyId 商编
     * @param appId 业务号
     * @param secretKey 密钥
     * @param user userId或username
     * @param e e
     * @param signData signData
     * @param udid 机器唯一标识
     * @param handler 数据回调
     */
    public void verifySm2(String companyId, String appId, String secretKey, String user, String e, String signData, String udid, SocketDataListener handler) {
        // The SM2 counterpart of verifyRsa: no pin and no clientType, and signData is forwarded
        // unchanged.
        final String command = "Verify";

        SocketRequestSM2VerifyData socketRequestSM2VerifyData = new SocketRequestSM2VerifyData();

        SocketRequestSM2VerifyData.VerifyBaseData verifyBaseData = socketRequestSM2VerifyData.new VerifyBaseData();
        verifyBaseData.appId = appId;
        verifyBaseData.secretKey = secretKey;
        verifyBaseData.companyId = companyId;
        verifyBaseData.e = e;
        verifyBaseData.keyLen = 256;
        verifyBaseData.keyType = "SM2";
        verifyBaseData.signData = signData;
        verifyBaseData.command = command;
        verifyBaseData.username = user;
        verifyBaseData.userId = user;
        verifyBaseData.udid = udid;
        verifyBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(user, udid);
        socketRequestSM2VerifyData.Data = verifyBaseData;

        SocketRequestSM2VerifyData.SignV signV = socketRequestSM2VerifyData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2VerifyData.SignV = signV;

        // The response is decoded as SocketResponseSM2Form.
        sendRequest(socketRequestSM2VerifyData, handler,SocketResponseSM2Form.class);

    }

    /**
     * 响应处理
     */
    private static class ResponseHandler extends Handler {
        /**
         * Kept as a weak reference so a pending socket response does not keep the Context alive.
         * Once the Context has been collected, handleMessage drops the message and the listener is
         * never called.
         */
        private final WeakReference<Context> contextRef;

        /**
         * Held strongly for the handler's whole lifetime; it is the only callback for a
         * socket-path response.
         */
        private final SocketDataListener listener;

        /**
         * Created on the thread that called sendRequest, and bound to that thread's Looper through
         * the implicit no-argument Handler constructor.
         */
        ResponseHandler(Context context, SocketDataListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        /**
         * Runs on the Looper thread of the handler's creator, so listener callbacks arrive on the
         * thread that started the request, not on the socket thread.
         */
        @Override
        public void handleMessage(Message msg) {

            // Read on every message, because the Context may be collected between sending the
            // request and the response arriving.
            Context context = contextRef.get();

            // 100000: typed response data, 100001: raw response
            if (context != null) {
                if (msg.what == 100000) {

                    // msg.obj is cast to SocketResponseForm.SocketResponseData, so a 100000
                    // message carrying any other type throws a ClassCastException on the Looper
                    // thread.
                    listener.onSocketData((SocketResponseForm.SocketResponseData) msg.obj);

                } else if (msg.what == 100001) {

                    // The raw object is passed on as is, without a cast. Messages with any other
                    // what value fall through both branches and are ignored.
                    listener.onRawData(msg.obj);

                }
            }
        }
    }



}
