/*
 * Builds JSON requests for key operations and hands each one to a fresh BusinessSocketClient.
 * There is one public method per operation: checking or changing a PIN, registering, signing,
 * decrypting and verifying, each for RSA and for SM2 keys. Every method fills a request bean's
 * data section with the company, app and secret values, a command string, a key type and length,
 * userName as userId, phoneNumber as udid, and a sequence number from
 * generateSerialNumber(userName, phoneNumber). All but the two register methods also attach a
 * SignV block of empty strings, and all send the bean through sendRequest to get back a decoded
 * response form.
 */
package quatetix.saas.mobileshield.sdk.net.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSADecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAPinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSARegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSASignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa.SocketRequestRSAVerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2DecryptData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2PinOperateData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2RegisterData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2SignData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2.SocketRequestSM2VerifyData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.sync.util.BusinessSocketClient;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

public class SocketApi {

    /**
     * The only state the class holds; it is passed to each BusinessSocketClient built in
     * sendRequest, so one SocketApi can issue repeated calls.
     */
    private final Context context;

    public SocketApi(Context context) {
        this.context = context;
    }


    /**
     * Serializes the request bean to JSON and builds a new client for this single call. It returns
     * fetch's result cast to the caller's class; the cast is unchecked, so a response of another
     * type fails with ClassCastException at the caller's assignment rather than here. Exceptions
     * from the client pass straight through as SyncMobileShieldException.
     */
    private <T> T sendRequest(Object socketRequestData, Class<T> clazz) throws SyncMobileShieldException {
        Gson encoder = new GsonBuilder().disableHtmlEscaping().create();
        String encoderData = encoder.toJson(socketRequestData);
        BusinessSocketClient mBusinessSocketClient = new BusinessSocketClient(context);
        // The request payload and the expected response class are both set on the same client
        // before fetch is called.
        return (T) mBusinessSocketClient.setRequestData(encoderData).setResponseType(clazz).fetch();
    }

    /**
     * 检查PIN码
     */
    public SocketResponseRSAForm checkRsaPin(int keyLength, String companyId, String appId, String secretKey, String userName, String pin, String phoneNumber) throws SyncMobileShieldException {
        // Command checkPin sends only the current pin; newPin is never assigned here. Unlike the
        // SM2 methods, the key length comes first in the argument list.
        SocketRequestRSAPinOperateData pinOperateData = new SocketRequestRSAPinOperateData();
        SocketRequestRSAPinOperateData.SignV signV = pinOperateData.new SignV();
        // The SignV fields are set to empty strings rather than left null, so the three keys still
        // appear in the JSON, each with an empty value.
        signV.signature = "";
        signV.signAlgorithm = "";
        signV.cert = "";
        pinOperateData.SignV = signV;

        SocketRequestRSAPinOperateData.PinOperateData pinData = pinOperateData.new PinOperateData();
        pinData.companyId = companyId;
        pinData.appId = appId;
        pinData.secretKey = secretKey;
        pinData.clientType = "Android";
        // The key type is the prefix RSA plus the length. For example, keyLength 2048 gives
        // keyType RSA2048 alongside keyLen 2048, so both must describe the same key.
        pinData.keyType = "RSA" + keyLength;
        pinData.keyLen = keyLength;
        pinData.command = "checkPin";
        pinData.userId = userName;
        pinData.pin = pin;
        pinData.udid = phoneNumber;
        // The sequence number is derived from the same userName and phoneNumber that are sent as
        // userId and udid.
        pinData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        pinOperateData.Data = pinData;
        return sendRequest(pinOperateData, SocketResponseRSAForm.class);
    }

    /**
     * Builds the same request as checkRsaPin except for command changePin and the added newPin.
     * The current pin and the new one are both sent.
     */
    public SocketResponseRSAForm changeRsaPin(int keyLength, String companyId, String appId, String secretKey, String userName, String pin, String newPin, String phoneNumber) throws SyncMobileShieldException {
        SocketRequestRSAPinOperateData pinOperateData = new SocketRequestRSAPinOperateData();
        SocketRequestRSAPinOperateData.SignV signV = pinOperateData.new SignV();
        signV.signature = "";
        signV.signAlgorithm = "";
        signV.cert = "";
        pinOperateData.SignV = signV;

        SocketRequestRSAPinOperateData.PinOperateData pinData = pinOperateData.new PinOperateData();
        pinData.companyId = companyId;
        pinData.appId = appId;
        pinData.secretKey = secretKey;
        pinData.clientType = "Android";
        pinData.keyType = "RSA" + keyLength;
        pinData.keyLen = keyLength;
        pinData.command = "changePin";
        pinData.userId = userName;
        pinData.pin = pin;
        pinData.newPin = newPin;
        pinData.udid = phoneNumber;
        pinData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        pinOperateData.Data = pinData;
        return sendRequest(pinOperateData, SocketResponseRSAForm.class);
    }

    /**
     * 注册
     */
    public SocketResponseRSAForm registerRsa(String companyId, String appId, String secretKey, int keyLength, String tag, String userName, String pin, String phoneNumber) throws SyncMobileShieldException {
        // Register requests attach no SignV block, unlike the PIN, sign, decrypt and verify
        // requests. Here keyLength is the fourth argument, not the first as in checkRsaPin.
        SocketRequestRSARegisterData registerData = new SocketRequestRSARegisterData();
        SocketRequestRSARegisterData.Data data = registerData.new Data();
        data.companyId = companyId;
        data.appId = appId;
        data.secretKey = secretKey;
        data.keyLen = keyLength;
        data.command = "Register";
        data.userId = userName;

        data.keyType = "RSA" + keyLength;
        // userName is sent twice, as userId and as username.
        data.username = userName;
        // TODO FIXME 样例值，实际需要得到，待更换
        data.dn = "C=CN,L=test,OU=test,CN=test";
        data.udid = phoneNumber;
        data.pin = pin;
        // The phoneBrand value comes from BusinessLocalPublicUtils.getBrandSysSdkVersion,
        // evaluated on every register call.
        data.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        data.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        registerData.Data = data;
        return sendRequest(registerData, SocketResponseRSAForm.class);
    }

    /**
     * 检查PIN码,SM2
     */
    public SocketResponseSM2Form checkSm2Pin(String companyId, String appId, String secretKey, String userName, String pin, String phoneNumber) throws SyncMobileShieldException {
        // SM2 counterpart of checkRsaPin. keyType is the fixed string SM2 and keyLen is fixed at
        // 256, so no key length argument is taken.
        SocketRequestSM2PinOperateData socketRequestSM2PinData = new SocketRequestSM2PinOperateData();
        SocketRequestSM2PinOperateData.SignV signV = socketRequestSM2PinData.new SignV();
        signV.signature = "";
        signV.signAlgorithm = "";
        signV.cert = "";
        socketRequestSM2PinData.SignV = signV;

        SocketRequestSM2PinOperateData.PinOperateData pinData = socketRequestSM2PinData.new PinOperateData();
        pinData.companyId = companyId;
        pinData.appId = appId;
        pinData.secretKey = secretKey;
        pinData.clientType = "Android";
        pinData.keyType = "SM2";
        // The fixed 256 replaces the caller-supplied length used on the RSA side; the same literal
        // appears in every SM2 method here.
        pinData.keyLen = 256;
        pinData.command = "checkPin";
        pinData.userId = userName;
        pinData.pin = pin;
        pinData.udid = phoneNumber;
        pinData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestSM2PinData.Data = pinData;
        return sendRequest(socketRequestSM2PinData, SocketResponseSM2Form.class);
    }

    /**
     * 修改pin,SM2
     */
    public SocketResponseSM2Form changeSm2Pin(String companyId, String appId, String secretKey, String userName, String pin, String newPin, String phoneNumber) throws SyncMobileShieldException {
        // Mirrors changeRsaPin with the fixed SM2 type and 256 length. It differs from checkSm2Pin
        // only in the changePin command and the added newPin.
        SocketRequestSM2PinOperateData socketRequestSM2PinData = new SocketRequestSM2PinOperateData();
        SocketRequestSM2PinOperateData.SignV signV = socketRequestSM2PinData.new SignV();
        signV.signature = "";
        signV.signAlgorithm = "";
        signV.cert = "";
        socketRequestSM2PinData.SignV = signV;

        SocketRequestSM2PinOperateData.PinOperateData pinData = socketRequestSM2PinData.new PinOperateData();
        pinData.companyId = companyId;
        pinData.appId = appId;
        pinData.secretKey = secretKey;
        pinData.clientType = "Android";
        pinData.keyType = "SM2";
        pinData.keyLen = 256;
        pinData.command = "changePin";
        pinData.userId = userName;
        pinData.pin = pin;
        pinData.newPin = newPin;
        pinData.udid = phoneNumber;
        pinData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestSM2PinData.Data = pinData;
        return sendRequest(socketRequestSM2PinData, SocketResponseSM2Form.class);
    }

    /**
     * 注册SM2
     */
    public SocketResponseSM2Form registerSm2(String companyId, String appId, String secretKey, String tag, String userName, String pin, String p1, String phoneNumber) throws SyncMobileShieldException {
        // Like registerRsa, but with the fixed SM2 type and 256 length, and with no SignV block.
        // The p1 argument, placed just before phoneNumber, is copied into the request unchanged.
        SocketRequestSM2RegisterData socketRequestSM2RegisterData = new SocketRequestSM2RegisterData();
        SocketRequestSM2RegisterData.Data registerData = socketRequestSM2RegisterData.new Data();
        registerData.companyId = companyId;
        registerData.appId = appId;
        registerData.secretKey = secretKey;
        registerData.keyLen = 256;
        registerData.command = "Register";
        registerData.userId = userName;
        registerData.keyType = "SM2";
        registerData.p1 = p1;
        registerData.username = userName;
        // TODO FIXME 样例值，实际需要得到，待更换
        registerData.dn = "C=CN,L=test,OU=test,CN=test";
        registerData.udid = phoneNumber;
        registerData.pin = pin;
        registerData.phoneBrand = BusinessLocalPublicUtils.getBrandSysSdkVersion();
        registerData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestSM2RegisterData.Data = registerData;
        return sendRequest(socketRequestSM2RegisterData, SocketResponseSM2Form.class);
    }

    /**
     * RSA签名
     */
    public SocketResponseRSAForm signRsa(String companyId, String appId, String secretKey, int keyLength, String userName, String data, String pin, String phoneNumber) throws SyncMobileShieldException {
        // Sends command Sign with the data to be signed in field e, plus the pin. The key type is
        // derived from keyLength as in checkRsaPin, for example 1024 gives RSA1024.
        SocketRequestRSASignData signData = new SocketRequestRSASignData();
        SocketRequestRSASignData.SignV signV = signData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        signData.SignV = signV;

        SocketRequestRSASignData.SignBaseData signBaseData = signData.new SignBaseData();
        signBaseData.companyId = companyId;
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.keyLen = keyLength;
        signBaseData.command = "Sign";
        signBaseData.userId = userName;
        signBaseData.pin = pin;
        signBaseData.keyType = "RSA" + keyLength;
        signBaseData.username = userName;
        // Both sign methods put the payload in e; verifyRsa and verifySm2 also use e for the
        // original data.
        signBaseData.e = data;
        signBaseData.clientType = "Android";
        signBaseData.udid = phoneNumber;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        signData.Data = signBaseData;
        return sendRequest(signData, SocketResponseRSAForm.class);
    }

    /**
     * 数据解密RSA
     */
    public SocketResponseRSAForm decryptRsa(int keyLength, String companyId, String appId, String secretKey, String userName, String pin, String data, String phoneNumber) throws SyncMobileShieldException {
        // Sends command DataDec with the ciphertext in encData. The argument order puts pin before
        // data, the reverse of signRsa.
        SocketRequestRSADecryptData decryptData = new SocketRequestRSADecryptData();
        SocketRequestRSADecryptData.SignV signV = decryptData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        decryptData.SignV = signV;

        SocketRequestRSADecryptData.Data decryptBaseData = decryptData.new Data();
        decryptBaseData.companyId = companyId;
        decryptBaseData.appId = appId;
        decryptBaseData.secretKey = secretKey;
        decryptBaseData.keyLen = keyLength;
        decryptBaseData.command = "DataDec";
        decryptBaseData.userId = userName;

        decryptBaseData.pin = pin;
        decryptBaseData.keyType = "RSA" + keyLength;
        // decryptSm2 carries its ciphertext in firstCipher instead, so the two decrypt beans are
        // not interchangeable.
        decryptBaseData.encData = data;
        decryptBaseData.clientType = "Android";
        decryptBaseData.udid = phoneNumber;

        decryptBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        decryptData.Data = decryptBaseData;
        return sendRequest(decryptData, SocketResponseRSAForm.class);
    }

    /**
     * 解密SM2
     */
    public SocketResponseSM2Form decryptSm2(String companyId, String appId, String secretKey, String userName, String pin, String data, String phoneNumber) throws SyncMobileShieldException {
        // SM2 decrypt with the fixed SM2 type and 256 length. As in decryptRsa, pin precedes data
        // in the argument list.
        SocketRequestSM2DecryptData socketRequestSM2DecryptData = new SocketRequestSM2DecryptData();
        SocketRequestSM2DecryptData.SignV signV = socketRequestSM2DecryptData.new SignV();
        signV.signature = "";
        signV.signAlgorithm = "";
        signV.cert = "";
        socketRequestSM2DecryptData.SignV = signV;

        SocketRequestSM2DecryptData.Data decryptData = socketRequestSM2DecryptData.new Data();
        decryptData.companyId = companyId;
        decryptData.appId = appId;
        decryptData.secretKey = secretKey;
        decryptData.keyLen = 256;
        decryptData.command = "DataDec";
        decryptData.userId = userName;
        decryptData.pin = pin;
        decryptData.keyType = "SM2";
        decryptData.firstCipher = data;
        decryptData.clientType = "Android";
        decryptData.udid = phoneNumber;

        decryptData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestSM2DecryptData.Data = decryptData;
        return sendRequest(socketRequestSM2DecryptData, SocketResponseSM2Form.class);
    }


    /**
     * 签名SM2
     */
    public SocketResponseSM2Form signSm2(String companyId, String appId, String secretKey, String userName, String data, String pin, String q1, String phoneNumber) throws SyncMobileShieldException {
        // Builds the same Sign request as signRsa but with the fixed SM2 type and 256 length. It
        // also sends the q1 argument as its own field. Here data comes before pin, as in signRsa.
        SocketRequestSM2SignData signData = new SocketRequestSM2SignData();
        SocketRequestSM2SignData.SignV signV = signData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        signData.SignV = signV;

        SocketRequestSM2SignData.SignBaseData signBaseData = signData.new SignBaseData();
        signBaseData.companyId = companyId;
        signBaseData.appId = appId;
        signBaseData.secretKey = secretKey;
        signBaseData.keyLen = 256;
        signBaseData.command = "Sign";
        signBaseData.pin = pin;
        signBaseData.keyType = "SM2";
        signBaseData.username = userName;
        signBaseData.e = data;
        signBaseData.q1 = q1;
        // userName is again sent both as username and as userId.
        signBaseData.userId = userName;
        signBaseData.clientType = "Android";
        signBaseData.udid = phoneNumber;
        signBaseData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        signData.Data = signBaseData;
        return sendRequest(signData, SocketResponseSM2Form.class);
    }

    /**
     * 验签RSA
     */
    public SocketResponseRSAForm verifyRsa(String companyId, String appId, String secretKey, int keyLength, String userName, String data, String signData, String phoneNumber) throws SyncMobileShieldException {
        // Sends command Verify with the original data in e and the signature in signData. This
        // method assigns neither pin nor clientType, so those fields keep whatever value the bean
        // starts with.
        SocketRequestRSAVerifyData socketRequestRSAVerifyData = new SocketRequestRSAVerifyData();

        SocketRequestRSAVerifyData.SignV signV = socketRequestRSAVerifyData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestRSAVerifyData.SignV = signV;

        SocketRequestRSAVerifyData.VerifyBaseData verifyData = socketRequestRSAVerifyData.new VerifyBaseData();
        verifyData.companyId = companyId;
        verifyData.appId = appId;
        verifyData.secretKey = secretKey;
        verifyData.e = data;
        verifyData.keyLen = keyLength;
        verifyData.keyType = "RSA" + keyLength;
        verifyData.signData = signData;

        // The command is set after the payload fields; order does not matter because nothing is
        // serialized until sendRequest runs.
        verifyData.command = "Verify";
        verifyData.username = userName;
        verifyData.userId = userName;
        verifyData.udid = phoneNumber;

        verifyData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestRSAVerifyData.Data = verifyData;
        return sendRequest(socketRequestRSAVerifyData, SocketResponseRSAForm.class);
    }

    /**
     * 验签SM2
     */
    public SocketResponseSM2Form verifySm2(String companyId, String appId, String secretKey, String userName, String data, String signData, String phoneNumber) throws SyncMobileShieldException {
        // SM2 counterpart of verifyRsa with the fixed SM2 type and 256 length. Like verifyRsa, it
        // sets no pin and no clientType.
        SocketRequestSM2VerifyData socketRequestSM2VerifyData = new SocketRequestSM2VerifyData();

        SocketRequestSM2VerifyData.SignV signV = socketRequestSM2VerifyData.new SignV();
        signV.cert = "";
        signV.signAlgorithm = "";
        signV.signature = "";
        socketRequestSM2VerifyData.SignV = signV;

        SocketRequestSM2VerifyData.VerifyBaseData verifyData = socketRequestSM2VerifyData.new VerifyBaseData();
        verifyData.companyId = companyId;
        verifyData.appId = appId;
        verifyData.secretKey = secretKey;
        verifyData.e = data;
        verifyData.keyLen = 256;
        verifyData.keyType = "SM2";
        verifyData.signData = signData;

        verifyData.command = "Verify";
        verifyData.username = userName;
        verifyData.userId = userName;
        verifyData.udid = phoneNumber;

        verifyData.seqNumber = BusinessLocalPublicUtils.generateSerialNumber(userName, phoneNumber);
        socketRequestSM2VerifyData.Data = verifyData;
        // The reply is decoded as SocketResponseSM2Form; as in every method here, client failures
        // reach the caller as SyncMobileShieldException.
        return sendRequest(socketRequestSM2VerifyData, SocketResponseSM2Form.class);
    }
}
