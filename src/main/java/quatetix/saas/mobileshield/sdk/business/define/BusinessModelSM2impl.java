/*
 * Forwards each BusinessModel operation to an SM2 request helper, adding the app id, the package
 * name from the Context and the current secret key where the helper call takes them. Unlike the
 * RSA model, every operation is forwarded to the helper, and no forwarding call passes on the type
 * argument. The header map is applied with setHeaders before changePin, keyExist and keyMove. The
 * nested SocketResponseHandler sits on an Android message loop and takes JSON replies delivered as
 * messages. It checks the result code and passes either the fully parsed reply or a short
 * msg/result pair to a SocketDataListener.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

public class BusinessModelSM2impl extends BusinessModel {

    /**
     * Created from the constructor's Context and shared by every operation of this instance.
     */
    private final RequestMethodSM2 requestMethod;
    private final String appId;
    private final String packageName;
    /**
     * Mutable so that updateSecretKey can replace it. Each call reads it when it starts.
     */
    private String secretKey;

    /**
     * The constructor always overwrites this initializer, and the three-argument constructor
     * stores null. Only changePin, keyExist and keyMove hand it to setHeaders.
     */
    private Map<String, String> params = new HashMap<>();

    public BusinessModelSM2impl(Context context, String appId, String secretKey) {
        // Builds the model with a null header map.
        this(context, appId, secretKey, null);
    }

    public BusinessModelSM2impl(Context context, String appId, String secretKey, Map<String, String> params) {
        requestMethod = new RequestMethodSM2(context);
        this.appId = appId;
        this.secretKey = secretKey;
        this.packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.params = params;
    }

    @Override
    public void batchSign(int type, String userId, String keyId,
                          List<String> plainList,
                          BatchSignListener batchSignListener) {
        // type is dropped. The helper's batchSign has no type parameter, and the same holds for
        // every other forwarding call here.
        requestMethod.batchSign(appId, packageName, secretKey, userId, keyId, plainList,
                batchSignListener);
    }

    @Override
    public void batchSignP7(int type, String userId, String keyId, List<String> plainList, String signAlg, String hashAlg, BatchSignListener batchSignListener) {
        requestMethod.batchSignPkcs7Async(appId, packageName, secretKey, userId, keyId, plainList, signAlg, hashAlg, batchSignListener);
    }

    @Override
    public boolean certVerifySignature(byte[] certDate, byte[] userData,
                                       byte[] signature, int digestAlgorithm) throws SdkException {

        // A static check that uses only the certificate, the data and the signature. Both
        // digestAlgorithm and type are ignored.
        return RequestMethodSM2.verifyCertSignature(certDate, userData, signature);
    }

    @Override
    public void changePin(int type, String userId, String oldPin, String newPin,
                          BaseListener baseListener) {
        // changePinAsync is called on the object setHeaders returns. The parameter list has no
        // type, unlike the RSA counterpart.
        requestMethod.setHeaders(params).changePinAsync(appId, packageName, secretKey, userId, oldPin,
                newPin, baseListener);
    }

    @Override
    public void checkPin(int type, String userId,
                         String pin, BaseListener baseListener) {
        requestMethod.checkPin(appId, packageName, secretKey, userId, pin, baseListener);
    }

    @Override
    public void decData(int type, String userId,
                        String keyId, byte[] plain, BaseListener baseListener) {
        requestMethod.decryptSM2(appId, packageName, secretKey, userId, keyId, plain, baseListener);
    }

    @Override
    public void decDataAndGetEncKeyBX(String userId, String keyId, byte[] data, int offset, int len, byte[] encryptedKey, BaseListener baseListener) throws IOException {

        // offset and len are forwarded together with the whole data array. The helper alone
        // decides how they select bytes.
        requestMethod.decryptEnvelope(appId, packageName, secretKey, userId, keyId, data, offset,
                len, encryptedKey, baseListener);

    }

    @Override
    public void decDataAndGetEncKeyGLD(String userId, String keyId, byte[] data, int offset, int len, byte[] encryptedKey, BaseListener baseListener) throws IOException {
        // Same arguments as the BX variant, but it calls a different helper method.
        requestMethod.decryptDigitalEnvelope(appId, packageName, secretKey, userId, keyId, data, offset,
                len, encryptedKey, baseListener);
    }

    @Override
    public void decDataByEncCert(int type, String userId, String keyId, byte[] encKey, byte[] iv, byte[] hmac, int iMode, int iPadding, byte[] data, BaseListener baseListener) throws IOException {
        // Key material, IV, HMAC, mode and padding are passed unchanged to the ASN.1 cipher
        // decryption.
        requestMethod.decryptSM2Asn1Cipher(appId, packageName, secretKey, userId, keyId, encKey, iv, hmac, iMode, iPadding, data, baseListener);
    }

    @Override
    public void decDataStartByServer(int type, String userId, String keyId, byte[] data, BaseListener baseListener) {
        // Forwards the whole data array. Neither type nor any offset is used.
        requestMethod.decrypt(appId, packageName, secretKey, userId, keyId, data, baseListener);
    }

    @Override
    public void decEncEnvelopeBX(int type, String userId, String keyId, byte[] data, BaseListener baseListener) throws IOException {
        requestMethod.decryptEncEnvelope(appId, packageName, secretKey, userId, keyId, data, baseListener);
    }

    @Override
    public void decEncEnvelopeGLD(int type, String userId, String keyId, byte[] data, BaseListener baseListener) throws IOException {
        requestMethod.decryptEnvelopeAndSend(appId, packageName, secretKey, userId, keyId, data, baseListener);
    }

    @Override
    public void decGBDigitalEnvelopeClient1(String userId, String keyId, byte[] data, int offset, int len, byte[] macData, BaseListener baseListener) throws IOException {
        // macData is forwarded as is, alongside offset and len.
        requestMethod.decryptAndForward(appId, packageName, secretKey, userId, keyId, data, offset, len, macData, baseListener);
    }

    @Override
    public void decGBDigitalEnvelopeClient2(String userId, String keyId, byte[] data, int offset, int len, byte[] id_cert, BaseListener baseListener) throws IOException {
        // id_cert is the final argument before the listener and is passed unchanged.
        requestMethod.decryptGBEnvelopeClient2(appId, packageName, secretKey, userId, keyId, data, offset, len, id_cert, baseListener);
    }

    @Override
    public void decGBDigitalEnvelopeServer(String userId, String keyId, byte[] data, BaseListener baseListener) throws IOException {
        requestMethod.decryptGBEnvelopeServer(appId, packageName, secretKey, userId, keyId, data, baseListener);
    }

    @Override
    public void decMultipleDataBX(int type, String userId, String keyId, List<BxCipherDecObj> bxCipherDecObjList, BXBatchEncKeyDecListener bxBatchEncKeyDecListener) {
        // Takes the same helper call with the same arguments as decMultipleDataGLD below, so the
        // two variants behave identically in this model.
        requestMethod.batchDecryptKeysAsync(appId, packageName, secretKey, userId, keyId, bxCipherDecObjList, bxBatchEncKeyDecListener);
    }

    @Override
    public void decMultipleDataGLD(int type, String userId, String keyId, List<BxCipherDecObj> bxCipherDecObjList, BXBatchEncKeyDecListener bxBatchEncKeyDecListener) {
        // Identical to decMultipleDataBX.
        requestMethod.batchDecryptKeysAsync(appId, packageName, secretKey, userId, keyId, bxCipherDecObjList, bxBatchEncKeyDecListener);
    }

    @Override
    public void encData(int type, String keyId, byte[] plain, BaseListener baseListener) {
        // Sends only keyId and data. No credentials go to the helper.
        requestMethod.encryptData(keyId, plain, baseListener);
    }

    @Override
    public void exportLocalCert(int type, String keyId, BaseListener baseListener) {

        requestMethod.readSignCert(keyId, baseListener);
    }

    @Override
    public void genCert(int type, String userId, String keyId, BaseListener baseListener) {
        requestMethod.genCert(appId, packageName, secretKey, userId, keyId, baseListener);
    }

    @Override
    public void genCertSWCA(int type, String userId, String keyId, String pin, BaseListener baseListener) {
        requestMethod.fetchCertificate(appId, packageName, secretKey, userId, keyId, pin, baseListener);
    }

    @Override
    public void genKeyAndCertSWCA(int type, String userId, String keyId, String pin, BaseListener baseListener) {
        requestMethod.genKeyAndCert(appId, packageName, secretKey, userId, keyId, pin, baseListener);
    }

    @Override
    public void generateCSR(int type, String userId, String keyId, String subcertDN, String relaPin, BaseListener baseListener) {
        // subcertDN precedes userId and keyId. These are all Strings, so reordering them would
        // still compile.
        requestMethod.generateCsrAsync(appId, packageName, secretKey, subcertDN, userId, keyId, relaPin, baseListener);
    }

    @Override
    public void generateCert_FJJH(int type, String userId, String keyId, UserInfoForP10Data userInfoForP10Data, BaseListener baseListener) {
        requestMethod.requestCertByP10(appId, packageName, secretKey, userId, keyId, userInfoForP10Data, baseListener);
    }

    @Override
    public void generateKey(int type, String userId, String keyId, String relaPin, BaseListener baseListener) {
        // relaPin comes before userId and keyId, whereas genKeyAndCertSWCA puts its PIN last.
        requestMethod.generateKey(appId, packageName, secretKey, relaPin, userId, keyId, baseListener);
    }

    @Override
    public void generateKeyCusCert(int type, String userId, String keyId, CertBusData data, BaseCertListener baseCertListener) {
        requestMethod.requestCert(appId, packageName, secretKey, userId, keyId, data, baseCertListener);
    }

    @Override
    public void getPublicKey(int type, String keyId, BaseListener baseListener) {
        requestMethod.getPublicKey(keyId, baseListener);
    }

    @Override
    public void importLocalCert(int type, String keyId, String certInfo, BaseListener baseListener) {
        requestMethod.saveSignCert(keyId, certInfo, baseListener);
    }

    @Override
    public void importP10(int type, String userId, String keyId, String certInfo, BaseListener baseListener) {
        requestMethod.importP10(appId, packageName, secretKey, userId, keyId, certInfo, baseListener);
    }

    @Override
    public void keyExist(int type, String keyId, BaseListener baseListener) {
        // Like the RSA version, this passes no packageName, and keyId leads.
        requestMethod.setHeaders(params).keyExist(keyId, appId, secretKey, baseListener);
    }

    @Override
    public void keyMove(String oldKeyId, String newKeyId, BaseListener baseListener) {
        // Applies the header map first, then passes both key ids in the order given.
        requestMethod.setHeaders(params).migrateKeyAndroid11(oldKeyId, newKeyId, baseListener);
    }

    @Override
    public void localVerify(int type, String keyId, byte[] plain, String signEdData, BaseListener baseListener) {
        // signEdData is Base64 text decoded to raw bytes before the helper sees it.
        requestMethod.verifySignature(keyId, plain, BusinessLocalPublicUtils.base64decode(signEdData), baseListener);
    }

    @Override
    public void logoutCert(int type, String userId, BaseListener baseListener) {
        requestMethod.logoutCert(appId, packageName, secretKey, userId, baseListener);
    }

    @Override
    public void logoutCertSWCA(int type, String userId, String keyId, BaseListener baseListener) {
        requestMethod.logoutCertSWCA(appId, packageName, secretKey, userId, keyId, baseListener);
    }

    @Override
    public void serverVerify(int type, String keyId, byte[] plain, String signEdData, BaseListener baseListener) {
        // Same Base64 decoding as localVerify, with the app credentials added.
        requestMethod.verifySM2Signature(appId, packageName, secretKey, keyId, plain, BusinessLocalPublicUtils.base64decode(signEdData), baseListener);
    }

    @Override
    public void sign(int type, String userId, String keyId, byte[] plain, BaseListener baseListener) {
        // Delegates to signPlainHash with the given bytes.
        requestMethod.signPlainHash(appId, packageName, secretKey, userId, keyId, plain, baseListener);
    }

    @Override
    public void signPKCS7(int type, String userId, String keyId, byte[] plain, String signAlg, String hashAlg, BaseListener baseListener) {
        requestMethod.signPKCS7(appId, packageName, secretKey, userId, keyId, plain, signAlg, hashAlg, baseListener);
    }

    @Override
    public void signPKCS7NoAuthContent(int type, String userId, String keyId, byte[] plain, String signAlg, String hashAlg, BaseListener baseListener) throws IOException {
        requestMethod.signPkcs7Data(appId, packageName, secretKey, userId, keyId, plain, signAlg, hashAlg, baseListener);
    }

    @Override
    public void updateCert(int type, String userId, String keyId, BaseListener baseListener) {
        requestMethod.updateCert(appId, packageName, secretKey, userId, keyId, baseListener);
    }

    @Override
    public void updateCertSWCA(int type, String userId, String keyId, String pin, BaseListener baseListener) {
        requestMethod.replaceCert(appId, packageName, secretKey, userId, keyId, pin, baseListener);
    }

    @Override
    public void updateCusCert(int type, String userId, CertBusData data, BaseCertListener baseCertListener) {
        requestMethod.updateCusCert(appId, packageName, secretKey, userId, data, baseCertListener);
    }

    public void updateSecretKey(String newSecretKey) {
        // Only later calls see the new key, since each operation reads the field when it starts.
        this.secretKey = newSecretKey;
    }

    @Override
    public boolean verifyPKCS7(byte[] data, byte[] signature) {
        // Synchronous boolean result. Neither credentials nor headers are used.
        return requestMethod.verifyPkcs7(data, signature);
    }


    /**
     * Must be built on a thread that has a Looper, since the inherited no-argument Handler
     * constructor binds to the current thread's Looper. Messages are then handled on that thread.
     */
    public static class SocketResponseHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the Context alive. Once the Context
         * is collected, incoming messages are dropped.
         */
        private final WeakReference<Context> contextRef;
        private final SocketDataListener listener;
        /**
         * A raw Class chosen by the caller. On success the whole reply is parsed into this type.
         */
        private final Class responseClass;

        public SocketResponseHandler(Context context, SocketDataListener listener, Class responseClass) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.responseClass = responseClass;
        }

        @Override
        public void handleMessage(Message msg) {
            // A fresh Gson is built for every message.
            Gson gson = new Gson();
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    // Only what == 100 carries a reply. Other codes fall to default and are
                    // ignored.
                    case 100:
                        String jsonStr = null;
                        try {
                            // msg.obj is expected to be a JSON String. A failed cast is swallowed
                            // and leaves jsonStr null.
                            jsonStr = (String) msg.obj;
                        } catch (Exception e) {
                        }
                        // This first parse only reads Data.result and Data.msg. The success branch
                        // parses the same text a second time.
                        SocketResponseSM2Form info = gson.fromJson(jsonStr,
                                SocketResponseSM2Form.class);
                        // An exact, case-sensitive string match. For example, "0x00000000" takes
                        // the success branch, while "0X00000000" or a null result falls to the
                        // else branch. Calling equals on the literal means a null result does not
                        // throw here.
                        if ("0x00000000".equals(info.Data.result)) {
                            // The success path hands the listener an object of the caller's
                            // responseClass, parsed from the full JSON.
                            listener.onRawData(gson.fromJson(jsonStr, responseClass));
                        } else {
                            // The failure path copies only msg and result into a
                            // SocketResponseForm.SocketResponseData, so callers of onSocketData
                            // see no other reply fields.
                            SocketResponseForm.SocketResponseData data = new SocketResponseForm.SocketResponseData();
                            SocketResponseSM2Data sm2Data = info.Data;
                            data.msg = sm2Data.msg;
                            data.result = sm2Data.result;
                            listener.onSocketData(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
