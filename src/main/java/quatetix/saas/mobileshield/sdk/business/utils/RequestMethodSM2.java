package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import smcrypto.math.ec.point.EcPoint;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.Sm2SignatureStructure;
import app.crypto.sm2.SmCertificate;
import smcrypto.sm2.core.engine.SmContext;
import smcrypto.sm2.core.engine.SmVerifyResult;
import smcrypto.sm2.core.pkcs7.SignedDataBuilder;
import app.crypto.oid.ByteUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

public class RequestMethodSM2 {
    private Map<String, String> headers = null;
    Context context = null;

    static {
        System.loadLibrary("SM2Partition");

    }

    public RequestMethodSM2(Context context) {
        this.context = context;
    }

    public static boolean verifySignature(byte[] cert, byte[] plainText, byte[] signed) throws SdkException {
        if (cert == null || plainText == null || plainText.length == 0 || cert.length == 0 || signed == null || signed.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }
        if (plainText.length != 32) {
            throw new SdkException("wrong plaintext length:" + plainText.length);
        }
        if (signed.length != 64) {
            throw new SdkException("wrong signature length: length of SM2 signature ,can't be " + signed.length + ". only can be byte[64], please check length.");
        }
        SmCertificate oriCert;
        try {
            oriCert = SmCertificate.getInstance(cert);
        } catch (IOException e) {
            throw new SdkException("the format of cert is incorrect,please check the format");
        }
        Sm2PublicKey cuspublickey;
        try {
            cuspublickey = Sm2PublicKey.fromDer(oriCert.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new SdkException("key transform NORMAL_ERROR");
        }
        byte[] sm2pubkey = cuspublickey.toUncompressed();
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(signed, 0, r, 0, r.length);
        System.arraycopy(signed, r.length, s, 0, s.length);
        BigInteger rb = ByteUtils.toBigInteger(r);
        BigInteger sb = ByteUtils.toBigInteger(s);
        // a raw 64-byte point gets the uncompressed-point prefix
        if (sm2pubkey.length == 64) {
            byte[] format_pubkey = new byte[65];
            format_pubkey[0] = 0x04;
            System.arraycopy(sm2pubkey, 0, format_pubkey, 1, sm2pubkey.length);
            sm2pubkey = format_pubkey;
        }
        SmContext ctx = SmContext.getInstance();
        EcPoint pubKey = ctx.curve.decodePoint(sm2pubkey);

        SmVerifyResult verifyResult = new SmVerifyResult();
        verifyResult.r = rb;
        verifyResult.s = sb;
        ctx.verify(plainText, pubKey, verifyResult.r, verifyResult.s, verifyResult);
        return verifyResult.r.equals(verifyResult.v);
    }

    private byte[] registerClient() {
        return clientRegister(null);
    }

    private byte[] combineSignature(byte[] ais, byte[] arandom, byte[] aprivateKey, byte[] apointX, byte[] apointY) {
        EccKeyPair ecc = new EccKeyPair();
        ecc.setType(256);
        ecc.setPrivateKey(aprivateKey);
        ecc.setPublicX(apointX);
        ecc.setPublicY(apointY);
        return combineSign(ais, arandom, ecc.toBytes());
    }

    private byte[] businessRequestData() {
        return clientBusiness(null);
    }

    static String stripUsernameSuffix(String yourUsername) throws Exception {
        try {
            if (yourUsername == null || yourUsername.length() <= 6) {
                throw new Exception("username is illegal.");
            }
            String tr = yourUsername.substring(0, 6);
            if (tr.endsWith("_")) {
                return tr.substring(0, 5);
            } else {
                throw new Exception("username is illegal.");
            }
        } catch (Exception e) {
            throw new Exception("username is illegal.");
        }

    }

    private boolean savePublicKeyAndRandom(String clientName, String superName, String tsName, String index, String key) {
        boolean p = BusinessLocalPublicUtils.savePubKey(context, clientName, key, "SM2", 256);
        String enkey = superName.substring(0, 16);
        String emtandm = tsName + index;
        String code = BusinessLocalPublicUtils.encrypt(emtandm, enkey);
        boolean b = BusinessLocalPublicUtils.saveDenRandom(context, clientName, code, "SM2", 256);

        return p && b;
    }

    private boolean storeEncryptedRandom(String userName, String superName, String tsName, String index) {
        String enKey = superName.substring(0, 16);
        String emtandm = tsName + index;
        String code = BusinessLocalPublicUtils.encrypt(emtandm, enKey);
        boolean b = BusinessLocalPublicUtils.saveDenRandom(context, userName, code, "SM2", 256);
        return b;

    }

    private String readRandomWithoutId(String userName, String superName) {
        HashMap<String, String> d = BusinessLocalPublicUtils.readDenRandom(context, userName, "SM2", 256);
        String id = BusinessLocalPublicUtils.getId(context, userName);
        if (d != null) {
            String emtand = d.get("DenrandomSM2256");
            String enkey = superName.substring(0, 16);
            String dr = BusinessLocalPublicUtils.decrypt(emtand, enkey);
            if (dr != null && !dr.isEmpty()) {
                if (id.equals(dr.substring(dr.length() - id.length(), dr.length()))) {
                    return dr.substring(0, dr.length() - id.length());
                }
            }
        }
        return "";
    }

    private String extractTrailingId(String code, String userName, String superName) {
        String id = BusinessLocalPublicUtils.getId(context, userName);
        String enkey = superName.substring(0, 16);
        String emtand = BusinessLocalPublicUtils.decrypt(code, enkey);
        if (emtand != null && !emtand.isEmpty()) {
            return emtand.substring(emtand.length() - id.length(), emtand.length());
        }
        return "";

    }

    private boolean verifyLocal(byte[] key, byte[] src, byte[] sign) {
        return verify(src, key, sign);

    }

    /**
     * Builds signed data over the content with the given certificate, has the server co-sign it
     * and reports the encoded signed data through the result listener.
     */
    private void requestSignedData(final int time, String host, String port, String appId, final String userName, String pin,
            byte[] data, String certificate, String algorithm, SdkErrorListener listener) {
        X509Certificate[] certificates = new X509Certificate[1];
        byte[] signData = null;
        SmCertificate cert;
        try {
            cert = SmCertificate.getInstance(BusinessLocalPublicUtils.base64decode(certificate));
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }
        certificates[0] = cert;
        byte[] businessData = businessRequestData();
        String errorCode;
        if (businessData != null && businessData.length != 0) {
            EccKeyPair keyPair = null;
            try {
                keyPair = new EccKeyPair(businessData);
            } catch (Exception e) {
            }
            if (keyPair != null && keyPair.getPublicKey().getBytes() != null && keyPair.getPublicKey().getBytes().length != 0
                    && keyPair.getPrivateKey() != null && keyPair.getPrivateKey().length != 0) {
                final byte[] privateKey = keyPair.getPrivateKey();
                String publicKey = BusinessLocalPublicUtils.base64encode(keyPair.getPublicKey().getBytes());
                SignedDataBuilder builder = null;
                try {
                    builder = new SignedDataBuilder(null, certificates, algorithm, new Date());
                    builder.setContent(data);
                    signData = builder.getSignData();
                } catch (Exception e) {
                }
                if (builder != null && signData != null && signData.length != 0) {
                    String requestCode = getRequestCode(pin, userName);
                    final String superName = getSuperName(pin, userName);
                    if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(requestCode)
                            && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(superName)) {
                        final SignedDataBuilder signedDataBuilder = builder;
                        new SocketRequestSender(context).sendSignRequest(host, port, appId, userName,
                                BusinessLocalPublicUtils.base64encode(signData), requestCode, publicKey,
                                BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                            @Override
                            public void onSuccess(Object response) {
                                String random = readRandomWithoutId(userName, superName);
                                byte[] randomBytes = BusinessLocalPublicUtils.base64decode(random);
                                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(random) || randomBytes == null
                                        || randomBytes.length == 0) {
                                    sendResultWithCode(0x65, time, "0X00310000");
                                    return;
                                }
                                SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) response).Data.responseInfo;
                                String rValue = responseInfo.r;
                                String s2Value = responseInfo.s2;
                                String s3Value = responseInfo.s3;
                                if (rValue == null || s2Value == null || s3Value == null || rValue.isEmpty()
                                        || s2Value.isEmpty() || s3Value.isEmpty()) {
                                    sendResultWithCode(0x65, time, "0X00210000");
                                    return;
                                }
                                byte[] rBytes = BusinessLocalPublicUtils.base64decode(rValue);
                                byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2Value);
                                byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3Value);
                                if (rBytes == null || rBytes.length == 0 || s2Bytes == null || s2Bytes.length == 0
                                        || s3Bytes == null || s3Bytes.length == 0) {
                                    sendResultWithCode(0x65, time, "0X00400000");
                                    return;
                                }
                                byte[] signature = combineSignature(randomBytes, privateKey, rBytes, s2Bytes, s3Bytes);
                                if (signature == null || signature.length == 0) {
                                    sendResultWithCode(0x65, time, "0X00850000");
                                    return;
                                }
                                byte[] encoded = new byte[0];
                                try {
                                    encoded = signedDataBuilder.build(((Sm2SignatureStructure) null).fromRaw(signature).getEncoded());
                                } catch (Exception e) {
                                }
                                if (encoded != null && encoded.length != 0) {
                                    sendResultWithCode(0x64, time, BusinessLocalPublicUtils.base64encode(encoded));
                                    return;
                                }
                                sendResultWithCode(0x65, time, "0X008b0000");
                            }

                            @Override
                            public void onFailure(SocketResponseForm.SocketResponseData data) {
                                sendResultWithCode(0x65, time, data.result);
                            }
                        });
                        setResultListener(listener);
                        return;
                    }
                    errorCode = "0X00880000";
                } else {
                    errorCode = "0X008a0000";
                }
            } else {
                errorCode = "0X00870000";
            }
        } else {
            errorCode = "0X00870000";
        }
        listener.onError(time, errorCode);
    }

    /**
     * Has the server co-sign the data and reports the combined signature through the result listener.
     */
    private void requestSign(final int time, String host, String port, String appId, final String userName, String pin,
            byte[] data, SdkErrorListener listener) {
        String dataBase64 = BusinessLocalPublicUtils.base64encode(data);
        byte[] businessData = businessRequestData();
        String errorCode;
        if (businessData != null && businessData.length != 0) {
            EccKeyPair keyPair = null;
            try {
                keyPair = new EccKeyPair(businessData);
            } catch (Exception e) {
            }
            if (keyPair != null && keyPair.getPublicKey().getBytes() != null && keyPair.getPublicKey().getBytes().length != 0
                    && keyPair.getPrivateKey() != null && keyPair.getPrivateKey().length != 0) {
                final byte[] privateKey = keyPair.getPrivateKey();
                String publicKey = BusinessLocalPublicUtils.base64encode(keyPair.getPublicKey().getBytes());
                String requestCode = getRequestCode(pin, userName);
                final String superName = getSuperName(pin, userName);
                if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(requestCode)
                        && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(superName)) {
                    new SocketRequestSender(context).sendSignRequest(host, port, appId, userName, dataBase64, requestCode,
                            publicKey, BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                        @Override
                        public void onSuccess(Object response) {
                            String random = readRandomWithoutId(userName, superName);
                            byte[] randomBytes = BusinessLocalPublicUtils.base64decode(random);
                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(random) || randomBytes == null
                                    || randomBytes.length == 0) {
                                sendResultWithCode(0x65, time, "0X00310000");
                                return;
                            }
                            SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) response).Data.responseInfo;
                            String rValue = responseInfo.r;
                            String s2Value = responseInfo.s2;
                            String s3Value = responseInfo.s3;
                            if (rValue == null || s2Value == null || s3Value == null || rValue.isEmpty()
                                    || s2Value.isEmpty() || s3Value.isEmpty()) {
                                sendResultWithCode(0x65, time, "0X00210000");
                                return;
                            }
                            byte[] rBytes = BusinessLocalPublicUtils.base64decode(rValue);
                            byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2Value);
                            byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3Value);
                            if (rBytes == null || rBytes.length == 0 || s2Bytes == null || s2Bytes.length == 0
                                    || s3Bytes == null || s3Bytes.length == 0) {
                                sendResultWithCode(0x65, time, "0X00400000");
                                return;
                            }
                            byte[] signature = combineSignature(randomBytes, privateKey, rBytes, s2Bytes, s3Bytes);
                            if (signature != null && signature.length != 0) {
                                sendResultWithCode(0x64, time, BusinessLocalPublicUtils.base64encode(signature));
                                return;
                            }
                            sendResultWithCode(0x65, time, "0X00850000");
                        }

                        @Override
                        public void onFailure(SocketResponseForm.SocketResponseData data) {
                            sendResultWithCode(0x65, time, data.result);
                        }
                    });
                    setResultListener(listener);
                    return;
                }
                errorCode = "0X00880000";
            } else {
                errorCode = "0X00870000";
            }
        } else {
            errorCode = "0X00870000";
        }
        listener.onError(time, errorCode);
    }

    private void sendResultWithCode(int resultType, int time, String result) {
        if (resultHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            msg.arg1 = time;
            resultHandler.sendMessage(msg);
        }

    }

    private void sendBaseResult(int resultType, String result) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private void sendBatchSignResult(HashMap<String, String> signResult) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 0x64;
            msg.obj = signResult;
            batchSignHandler.sendMessage(msg);
        }
    }

    private void sendBatchEncKeyResult(int resultType, Object result) {
        if (batchEncKeyHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            batchEncKeyHandler.sendMessage(msg);
        }
    }

    private void sendBatchSignError(int time, String errorCode) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 0x65;
            msg.obj = errorCode;
            msg.arg1 = time;
            batchSignHandler.sendMessage(msg);
        }
    }

    private void sendCertResult(int resultType, CUSCertResponseData result) {
        if (certHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            certHandler.sendMessage(msg);
        }
    }

    private BaseHandler handler = null;
    private BatchSignHandler batchSignHandler = null;
    private ResultHandler resultHandler = null;
    private CertHandler certHandler = null;
    private BXBatchEncKeyHandler batchEncKeyHandler = null;

    private void setBaseListener(BaseListener listener) {
        BaseHandler handler = new BaseHandler(context, listener);
        this.handler = handler;
    }

    private void setBatchSignListener(BatchSignListener listener) {
        this.batchSignHandler = new BatchSignHandler(context, listener);
    }

    private void setResultListener(SdkErrorListener listener) {
        this.resultHandler = new ResultHandler(context, listener);
    }

    private void setBatchEncKeyHandler(BXBatchEncKeyHandler batchEncKeyHandler) {
        this.batchEncKeyHandler = batchEncKeyHandler;
    }

    private void setCertHandler(CertHandler certHandler) {
        this.certHandler = certHandler;
    }

    private void setCertListener(BaseCertListener listener) {
        CertHandler handler = new CertHandler(context, listener);
        this.certHandler = handler;
    }

    private void setBatchEncKeyListener(BXBatchEncKeyDecListener listener) {
        BXBatchEncKeyHandler handler = new BXBatchEncKeyHandler(context, listener);
        this.setBatchEncKeyHandler(handler);
    }

    private static class CertHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BaseCertListener listener;

        CertHandler(Context activity, BaseCertListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 0x65:
                        listener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static class BaseHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BaseListener listener;

        BaseHandler(Context activity, BaseListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onSuccess((String) msg.obj);
                        break;
                    case 0x65:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BatchSignListener listener;

        BatchSignHandler(Context activity, BatchSignListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        HashMap<String, String> signResult = null;
                        try {
                            signResult = (HashMap<String, String>) msg.obj;
                        } catch (Exception e) {

                        }
                        if (signResult != null) {
                            listener.onSuccess(signResult);
                        } else {
                            listener.onError(0, "0X00440000");
                        }

                        break;
                    case 0x65:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static class ResultHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final SdkErrorListener listener;

        ResultHandler(Context activity, SdkErrorListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onErrorCode(msg.arg1, (String) msg.obj);
                        break;

                    case 0x65:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class BXBatchEncKeyHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BXBatchEncKeyDecListener listener;

        BXBatchEncKeyHandler(Context activity, BXBatchEncKeyDecListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onSuccess((List) msg.obj);
                        break;
                    case 0x65:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
