package quatetix.saas.mobileshield.sdk.business.utils;

import app.asn1.core.x500.DistinguishedName;
import app.crypto.sm.cert.CsrBuilder;
import app.crypto.sm.digest.Sm3Digest;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.Sm2SignatureStructure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.net.sync.request.SyncSocketRequestSender;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

public class RequestMethodSM2 {
    Context context;
    private Map<String, String> headers = null;
    private BaseHandler handler = null;

    private native byte[] combineSign(byte[] r, byte[] s, byte[] certificate);

    private native byte[] clientRegister(byte[] request);
    private native byte[] clientBusiness(byte[] request);
    private native byte[] encrypt(byte[] pubKey, byte[] message);
    private native byte[] clientDecrypt(byte[] session, byte[] bytes);
    private native boolean verify(byte[] signatureBytes, byte[] message, byte[] pubkey);

    private static class ResultHandler extends Handler {
        private final SdkErrorListener listener;
        private final WeakReference<Context> contextRef;

        ResultHandler(Context context, SdkErrorListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                // 100 carries a result, 101 an error code
                switch (msg.what) {
                    case 100:
                        listener.onErrorCode(msg.arg1, (String) msg.obj);
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * SM3 digest of the text, Base64-encoded.
     */
    private String sm3Base64(String keyTag) {
        byte[] message = keyTag.getBytes(Charset.forName("utf-8"));
        byte[] out = new byte[32];
        Sm3Digest digest = new Sm3Digest();

        digest.update(message, 0, message.length);
        digest.doFinal(out, 0);

        return BusinessLocalPublicUtils.base64encode(out);
    }

    final String sm3Base64(String keyTag, String userId) {
        keyTag = keyTag + userId;
        return sm3Base64(keyTag);
    }

    public String makeKeyTag(String keyPin, String packageName) {
        String keyTag = null;
        boolean eachDevice = true;
        try {
            eachDevice = context.getResources().getBoolean(R.bool.pin_process);
        } catch (Exception ignored) {
        }

        if (eachDevice) {
            keyTag = keyPin + "0" + packageName;
        } else {
            keyTag = BusinessLocalPublicUtils.getId(context, packageName) + packageName;
        }
        return sm3Base64(keyTag);
    }

    public RequestMethodSM2 setHeaders(Map<String, String> extraHeaders) {
        headers = extraHeaders;
        return this;
    }

    public String getLocalPublicKey(String packageName) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(packageName)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, packageName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }
            if (base64PubKey == null || base64PubKey.isEmpty()) {
                throw new SyncMobileShieldException("0X00320000");
            }
            return base64PubKey;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public String verifyPublicKey(String keyName, String corpId, String caName) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64PubKey)) {
                throw new SyncMobileShieldException("0X00310000");
            }

            SyncPostModelimpl postModelimpl = new SyncPostModelimpl(context, corpId, caName);
            postModelimpl.setExtraParams(headers);

            if (!base64PubKey.equals(postModelimpl.getInfo(keyName, 256, "SM2").info.publicKey)) {
                throw new SyncMobileShieldException("0X00330000");
            }

            boolean isExistAppKey = BusinessLocalPublicUtils.localKeyExist(context, keyName, "SM2", 256);

            if (!isExistAppKey) {
                throw new SyncMobileShieldException("0X00320000");
            }
            return base64PubKey;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public String getCSR(String corpId, String packageName, String caName, String subjectDN, String keyName,
            String pin, String hashAlg) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(caName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subjectDN)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (base64PubKey == null || base64PubKey.isEmpty()) {
                throw new SyncMobileShieldException("0X00310000");
            }

            byte[] bytePublicKey = BusinessLocalPublicUtils.base64decode(base64PubKey);
            if (bytePublicKey == null) {
                throw new SyncMobileShieldException("0X00400000");
            }

            Sm2PublicKey publicKey = Sm2PublicKey.fromBytes64(bytePublicKey);
            CsrBuilder csrbuilder = null;

            try {
                csrbuilder = CsrBuilder.create(subjectDN, hashAlg, publicKey);
            } catch (IOException | IllegalArgumentException ignored) {
            }
            if (csrbuilder == null) {
                throw new SyncMobileShieldException("0X00710000");
            }

            byte[] CSRString = null;
            try {
                CSRString = csrbuilder.getSignDigest();
            } catch (IOException ignored) {
            }

            if (CSRString == null) {
                throw new Exception("getCSR_SM2:plaintext is Null");
            }
            if (CSRString.length != 32) {
                throw new Exception("wrong plaintext length: " + CSRString.length);
            }

            String base64CSRstring = BusinessLocalPublicUtils.base64encode(CSRString);

            byte[] Ra = businessRequestData();

            if (Ra == null || Ra.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            EccKeyPair ecckp = null;

            try {
                ecckp = new EccKeyPair(Ra);
            } catch (Exception ignored) {
            }

            if (ecckp == null
                    || ecckp.toEccPoint().toBytes() == null
                    || ecckp.toEccPoint().toBytes().length == 0
                    || ecckp.getPrivateKey() == null
                    || ecckp.getPrivateKey().length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            byte[] RaPvk = ecckp.getPrivateKey();
            String RaPub = BusinessLocalPublicUtils.base64encode(ecckp.toEccPoint().toBytes());

            String keyTag = sm3Base64(pin, keyName);
            String RaPvkTag = makeKeyTag(pin, keyName);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(RaPvkTag)) {
                throw new SyncMobileShieldException("0X00880000");
            }

            SocketResponseSM2Form socketResponseSM2Form = new SyncSocketRequestSender(context)
                    .requestCsrSign(corpId, packageName, caName, keyName, base64CSRstring, keyTag, RaPub,
                            BusinessLocalPublicUtils.getId(context, keyName));

            String base64resR = readRandomWithoutId(keyName, RaPvkTag);
            byte[] resR = BusinessLocalPublicUtils.base64decode(base64resR);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64resR) || resR == null || resR.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }

            SocketResponseSM2Data.ResponseInfo responseInfo = socketResponseSM2Form.Data.responseInfo;
            String base64resr = responseInfo.r;
            String base64resS2 = responseInfo.s2;
            String base64resS3 = responseInfo.s3;

            if (base64resr == null
                    || base64resS2 == null
                    || base64resS3 == null
                    || base64resr.isEmpty()
                    || base64resS2.isEmpty()
                    || base64resS3.isEmpty()) {
                throw new SyncMobileShieldException("0X00210000");
            }

            byte[] signer_r = BusinessLocalPublicUtils.base64decode(base64resr);
            byte[] signer_s2 = BusinessLocalPublicUtils.base64decode(base64resS2);
            byte[] signer_s3 = BusinessLocalPublicUtils.base64decode(base64resS3);

            if (signer_r == null
                    || signer_r.length == 0
                    || signer_s2 == null
                    || signer_s2.length == 0
                    || signer_s3 == null
                    || signer_s3.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            }

            byte[] sign = combineSignature(resR, RaPvk, signer_r, signer_s2, signer_s3);

            if (sign == null || sign.length == 0) {
                throw new SyncMobileShieldException("0X00850000");
            }

            csrbuilder.setSignature(Sm2SignatureStructure.fromRaw(sign).toDer());

            String base64CSR = null;
            try {
                base64CSR = BusinessLocalPublicUtils.base64encode(csrbuilder.getEncoded());
            } catch (Exception ignored) {
            }
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64CSR)) {
                throw new SyncMobileShieldException("0X00730000");
            }
            return base64CSR;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void getCSR(String corpId, String packageName, String caName, String subjectDN, final String keyName,
            String pin, String hashAlg, final BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(caName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || listener == null
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subjectDN)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (base64PubKey == null || base64PubKey.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }

            byte[] bytePublicKey = BusinessLocalPublicUtils.base64decode(base64PubKey);

            if (bytePublicKey == null) {
                listener.onError("0X00400000");
                return;
            }

            Sm2PublicKey publicKey = Sm2PublicKey.fromBytes64(bytePublicKey);
            CsrBuilder csrbuilder;

            try {
                csrbuilder = CsrBuilder.create(new DistinguishedName(subjectDN), hashAlg, publicKey);
            } catch (IOException | IllegalArgumentException e) {
                System.out.println(e);
                csrbuilder = null;
            }

            if (csrbuilder == null) {
                listener.onError("0X00710000");
                return;
            }

            byte[] CSRString = null;
            try {
                CSRString = csrbuilder.getSignDigest();
            } catch (IOException ignored) {
            }

            if (CSRString == null) {
                throw new Exception("getCSR_SM2:plaintext is Null");
            }
            if (CSRString.length != 32) {
                throw new Exception("wrong plaintext length: " + CSRString.length);
            }

            String base64CSRString = BusinessLocalPublicUtils.base64encode(CSRString);

            byte[] Ra = businessRequestData();

            if (Ra == null || Ra.length == 0) {
                listener.onError("0X00870000");
                return;
            }

            EccKeyPair ecckp = null;

            try {
                ecckp = new EccKeyPair(Ra);
            } catch (Exception ignored) {
            }

            if (ecckp == null
                    || ecckp.toEccPoint().toBytes() == null
                    || ecckp.toEccPoint().toBytes().length == 0
                    || ecckp.getPrivateKey() == null
                    || ecckp.getPrivateKey().length == 0) {
                listener.onError("0X00870000");
                return;
            }

            final byte[] RaPvk = ecckp.getPrivateKey();
            String RaPub = BusinessLocalPublicUtils.base64encode(ecckp.toEccPoint().toBytes());

            String keyTag = sm3Base64(pin, keyName);
            final String RaPvkTag = makeKeyTag(pin, keyName);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(RaPvkTag)) {
                listener.onError("0X00880000");
                return;
            }

            final CsrBuilder finalCsrBuilder = csrbuilder;

            new SocketRequestSender(context)
                    .requestCsrSign(corpId, packageName, caName, keyName, base64CSRString, keyTag, RaPub,
                            BusinessLocalPublicUtils.getId(context, keyName), (Object) new SocketDataListener() {
                        @Override
                        public void onRawData(Object responseData) {
                            String base64resR = RequestMethodSM2.this.readRandomWithoutId(keyName, RaPvkTag);
                            byte[] resR = BusinessLocalPublicUtils.base64decode(base64resR);

                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64resR)
                                    || resR == null || resR.length == 0) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00310000");
                                return;
                            }

                            SocketResponseSM2Data.ResponseInfo responseInfo =
                                    ((SocketResponseSM2Form) responseData).Data.responseInfo;
                            String base64resr = responseInfo.r;
                            String base64resS2 = responseInfo.s2;
                            String base64resS3 = responseInfo.s3;

                            if (base64resr == null
                                    || base64resS2 == null
                                    || base64resS3 == null
                                    || base64resr.isEmpty()
                                    || base64resS2.isEmpty()
                                    || base64resS3.isEmpty()) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00210000");
                                return;
                            }

                            byte[] signer_r = BusinessLocalPublicUtils.base64decode(base64resr);
                            byte[] signer_s2 = BusinessLocalPublicUtils.base64decode(base64resS2);
                            byte[] signer_s3 = BusinessLocalPublicUtils.base64decode(base64resS3);

                            if (signer_r == null
                                    || signer_r.length == 0
                                    || signer_s2 == null
                                    || signer_s2.length == 0
                                    || signer_s3 == null
                                    || signer_s3.length == 0) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00400000");
                                return;
                            }

                            byte[] sign = RequestMethodSM2.this.combineSignature(resR, RaPvk, signer_r, signer_s2,
                                    signer_s3);

                            if (sign == null || sign.length == 0) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00850000");
                                return;
                            }

                            finalCsrBuilder.setSignature(Sm2SignatureStructure.fromRaw(sign).toDer());

                            String base64CSR = null;
                            try {
                                base64CSR = BusinessLocalPublicUtils.base64encode(finalCsrBuilder.getEncoded());
                            } catch (Exception ignored) {
                            }

                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64CSR)) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00730000");
                            } else {
                                RequestMethodSM2.this.sendBaseResult(100, base64CSR);
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                            RequestMethodSM2.this.sendBaseResult(101, socketResponseData.result);
                        }
                    });

            setBaseListener(listener);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void verifyPublicKey(String corpId, String packageName, String caName, String keyName, String pin,
            String userId, BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || listener == null
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = pubKeybundle != null ? pubKeybundle.get("PUBKEYSM2256") : null;

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64PubKey)) {
                listener.onError("0X00310000");
            } else {
                PostModelimpl postModelimpl = new PostModelimpl(context, corpId, caName);
                postModelimpl.setHeaders(headers);
                postModelimpl.getInfo(keyName, 256, "SM2",
                        new PublicKeyQueryCallback(this, base64PubKey, keyName, pin, corpId, packageName, caName,
                                userId));

                setBaseListener(listener);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void batchSignPKCS7(String corpId, String packageName, String caName, String keyName, String pin,
            List<String> dataList, String certName, String hashAlg, BatchSignListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || listener == null
                    || dataList == null
                    || dataList.size() == 0
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (dataList.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            boolean[] finished = {false};
            HashMap results = new HashMap<>(dataList.size());
            byte[] firstData = BusinessLocalPublicUtils.base64decode(dataList.get(0));
            if (firstData != null && firstData.length != 0) {
                sendSignedRequest(0, corpId, packageName, caName, keyName, pin, firstData, certName, hashAlg,
                        new BatchSignCallback(this, results, dataList, finished, corpId, packageName, caName,
                                keyName, pin, certName, hashAlg));
                setBaseListener(listener);
            } else {
                listener.onError(0, "0X00400000");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void batchDecryptEncKeys(String corpId, String packageName, String caName, String keyName, String pin,
            List<BxCipherDecObj> cipherList, BXBatchEncKeyDecListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || listener == null
                    || cipherList == null
                    || cipherList.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String keyTag = sm3Base64(pin, keyName);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                listener.onError("0X00880000");
            } else {
                new SocketRequestSender(context)
                        .requestBatchDecrypt(corpId, packageName, caName, keyName, keyTag, cipherList,
                                BusinessLocalPublicUtils.getId(context, keyName), new SocketDataListener() {
                            @Override
                            public void onRawData(Object responseData) {
                                List<BxCipherDecObj> bxCipherDecObjs =
                                        ((SocketResponseSM2Form) responseData).Data.bxCipherDecObjs;
                                if (bxCipherDecObjs != null && !bxCipherDecObjs.isEmpty()) {
                                    RequestMethodSM2.this.sendBaseResult(100, bxCipherDecObjs);
                                } else {
                                    RequestMethodSM2.this.sendBaseResult(101, (Object) "0X00830000");
                                }
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                                RequestMethodSM2.this.sendBaseResult(101, (Object) socketResponseData.result);
                            }
                        });
                setBaseListener(listener);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

}
