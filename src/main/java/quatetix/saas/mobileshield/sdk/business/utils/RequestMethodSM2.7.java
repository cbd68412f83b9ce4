package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.g0;
import a.c.a.h;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.w0;
import quatetix.saas.mobileshield.sdk.business.define.CipherUtils;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public class RequestMethodSM2 {
    private BaseHandler handler = null;
    Context context;

    public void decryptEnvelope(String appId, String deviceId, String oneTimeToken, String userName,
                                String pin, byte[] digitEnv, BaseListener listener)
            throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null
                    || digitEnv == null || digitEnv.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String tempString = stripUsernameSuffix(userName);
            if (tempString.equals("10001")) {
                l seqMain = (l) new a.c.a.e(digitEnv).o();
                l seqIntru = (l) seqMain.a(1);
                byte[] cKey = ((g0) seqMain.a(3)).g();

                if (null != cKey && cKey.length != 0) {
                    r0 x = (r0) seqIntru.a(0);
                    r0 y = (r0) seqIntru.a(1);
                    h t = (w0) seqIntru.a(2);
                    h c = (w0) seqIntru.a(3);

                    byte[] parseEnv = new byte[96 + c.g().length];
                    System.arraycopy(a.d.a.c.e.a(x.h()), 0, parseEnv, 0, 32);
                    System.arraycopy(a.d.a.c.e.a(y.h()), 0, parseEnv, 32, 32);
                    System.arraycopy(t.g(), 0, parseEnv, 64, 32);
                    System.arraycopy(c.g(), 0, parseEnv, 96, c.g().length);

                    String preFix = sm3Base64Concat(pin, userName);
                    String keyTag = makeKeyTag(pin, userName);
                    String errorCode = "0X00310000";

                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                        errorCode = "0X00880000";
                    } else {
                        String resultRandom = readRandomWithoutId(userName, keyTag);
                        if (!resultRandom.isEmpty()) {
                            byte[] decrypeked = clientDecrypt(BusinessLocalPublicUtils.base64decode(resultRandom), parseEnv);
                            if (decrypeked != null && decrypeked.length != 0) {
                                tempString = BusinessLocalPublicUtils.base64encode(decrypeked);
                                new SocketRequestSender(context).decryptSm2Env(appId, deviceId,
                                        oneTimeToken, userName,
                                        preFix,
                                        tempString
                                        , BusinessLocalPublicUtils.base64encode(parseEnv),
                                        BusinessLocalPublicUtils.getId(context, userName),
                                        new SocketDataListener() {
                                            @Override
                                            public void onRawData(Object object) {
                                                sendBaseResult(100, "");
                                            }

                                            @Override
                                            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                                sendBaseResult(101, data.result);
                                            }
                                        }
                                );
                                setBaseListener(listener);
                                return;
                            }
                            errorCode = "0X00820000";
                        } else {
                            errorCode = "0X00310000";
                        }
                    }

                    listener.onError(errorCode);
                } else {
                    throw new Exception("parse digital envelope error.");
                }
            } else if (tempString.equals("10002")) {
                if (digitEnv.length > 4) {

                    // The first 4 bytes hold the little-endian length of the key block that follows
                    int seekLen = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(digitEnv, 4));
                    if (seekLen > 0 && seekLen < digitEnv.length - 4 - 96 && (digitEnv.length - seekLen - 4 - 96) % 16 == 0 && seekLen % 16 == 0) {
                        byte[] seekKey = new byte[seekLen];
                        System.arraycopy(digitEnv, 4, seekKey, 0, seekKey.length);
                        byte[] cipherKey = new byte[digitEnv.length - 4 - seekLen];
                        System.arraycopy(digitEnv, 4 + seekLen, cipherKey, 0, cipherKey.length);
                        String preFix = sm3Base64Concat(pin, userName);
                        String keytag = makeKeyTag(pin, userName);
                        String errorCode = "0X00310000";

                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keytag)) {
                            errorCode = "0X00880000";
                        } else {
                            String resultRandom = readRandomWithoutId(userName, keytag);
                            if (!resultRandom.isEmpty()) {
                                byte[] decrypted = clientDecrypt(BusinessLocalPublicUtils.base64decode(resultRandom), cipherKey);
                                if (decrypted != null && decrypted.length != 0) {
                                    tempString = BusinessLocalPublicUtils.base64encode(decrypted);
                                    new SocketRequestSender(context).decryptSm2Env(appId, deviceId,
                                            oneTimeToken, userName,
                                            preFix,
                                            tempString
                                            , BusinessLocalPublicUtils.base64encode(cipherKey),
                                            BusinessLocalPublicUtils.getId(context, userName),
                                            new SocketDataListener() {
                                                @Override
                                                public void onRawData(Object object) {

                                                    sendBaseResult(100, "");
                                                }

                                                @Override
                                                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                                    sendBaseResult(101, data.result);
                                                }
                                            }
                                    );
                                    setBaseListener(listener);
                                    return;
                                }
                                errorCode = "0X00820000";
                            } else {
                                errorCode = "0X00310000";
                            }
                        }

                        listener.onError(errorCode);

                    } else {
                        throw new Exception("parameter error.");
                    }

                } else {
                    throw new Exception("parameter error.");
                }

            } else {
                throw new Exception("unknown CA error.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 保存签名证书
     *
     * @param uid  用户账户
     * @param cert 签名证书
     */
    public void saveSignCert(String uid, String cert, BaseListener listener) {
        boolean saveCertResult = BusinessLocalPublicUtils.saveSignCert(context, uid, cert, "SM2", 256);
        if (saveCertResult) {
            listener.onSuccess("");
        } else {
            listener.onError("0X00300000");
        }
    }

    /**
     * 读取签名证书
     *
     * @param uid 用户账户
     */
    public void readSignCert(String uid, BaseListener listener) {
        HashMap<String, String> readResult = BusinessLocalPublicUtils.readSignCert(context, uid, "SM2", 256);
        String certStr = "";
        if (null != readResult) {
            certStr = readResult.get("SignCertSM2256");
            if (!certStr.isEmpty()) {
                listener.onSuccess(certStr);
            } else {
                listener.onError("0X00310000");
            }
        } else {
            listener.onError("0X00310000");
        }
    }

    public void signAndSend(final String appId, final String deviceId, final String oneTimeToken, final String userName,
                            final String pin, String signText, BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(signText)
                    || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            byte[] signkey = registerClient();
            String errorCode = "0X00860000";

            if (!(null == signkey || signkey.length == 0)) {
                EccKeyPair sm2Key = null;
                try {
                    sm2Key = new EccKeyPair(signkey);
                } catch (Exception ex) {
                }
                if (null != sm2Key && !(sm2Key.getPrivateKey() == null || sm2Key.getPrivateKey().length == 0)) {
                    if (!(sm2Key.toEccPoint().c() == null || sm2Key.toEccPoint().c().length == 0)) {
                        final String privateKey = BusinessLocalPublicUtils.base64encode(sm2Key.getPrivateKey());
                        final String regCode = BusinessLocalPublicUtils.base64encode(sm2Key.toEccPoint().c());
                        final String uid = BusinessLocalPublicUtils.getId(context, userName);
                        final String preFix = sm3Base64Concat(pin, userName);
                        final String keyTag = makeKeyTag(pin, userName);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                            errorCode = "0X00880000";
                        } else {

                            new SocketRequestSender(context).applySignCert(appId, deviceId, oneTimeToken,
                                    userName, preFix, uid, signText,
                                    regCode, new SocketDataListener() {
                                        @Override
                                        public void onRawData(Object object) {
                                            SocketResponseSM2Form signResult = (SocketResponseSM2Form) object;
                                            String signDataStr = signResult.Data.responseInfo.p;
                                            if (signDataStr != null && !signDataStr.isEmpty()) {
                                                if (savePublicKeyAndRandom(userName, keyTag, privateKey, uid, signDataStr)) {
                                                    sendBaseResult(100, signDataStr);
                                                } else {
                                                    sendBaseResult(101, "0X00300000");
                                                }
                                            } else {
                                                sendBaseResult(101, "0X00200000");
                                            }
                                        }

                                        @Override
                                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                            sendBaseResult(101, data.result);
                                        }
                                    });
                            setBaseListener(listener);
                            return;
                        }
                    }
                }
            }
            listener.onError(errorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 更新SM2签名证书
     *
     * @param signCert       签名证书
     * @param listener       异步回调结果
     */
    public void updateSm2Cert(final String appId, final String deviceId, final String oneTimeToken,
                              final String userName, final String signCert,
                              BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            new SocketRequestSender(context).uploadSignCert(appId, deviceId, oneTimeToken,
                    userName, BusinessLocalPublicUtils.getId(context, userName),
                    signCert, new SocketDataListener() {
                        @Override
                        public void onRawData(Object object) {
                            sendBaseResult(100, "");
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });

            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void decryptAndForward(String appId, String deviceId, String oneTimeToken, String userName,
                                  String pin, byte[] digitEnv, int mac, int padding, byte[] vector, BaseListener listener)
            throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null
                    || digitEnv == null || digitEnv.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            l seqMain = (l) new a.c.a.e(digitEnv).o();
            l seqIntru = (l) seqMain.a(1);
            final byte[] sessionAESkey = ((g0) seqMain.a(3)).g();

            if (null == sessionAESkey || sessionAESkey.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            r0 x = (r0) seqIntru.a(0);
            r0 y = (r0) seqIntru.a(1);
            h t = (w0) seqIntru.a(2);
            h c = (w0) seqIntru.a(3);

            final byte[] keyEnv = new byte[96 + c.g().length];
            System.arraycopy(a.d.a.c.e.a(x.h()), 0, keyEnv, 0, 32);
            System.arraycopy(a.d.a.c.e.a(y.h()), 0, keyEnv, 32, 32);
            System.arraycopy(t.g(), 0, keyEnv, 64, 32);
            System.arraycopy(c.g(), 0, keyEnv, 96, c.g().length);

            String preFix = sm3Base64Concat(pin, userName);
            String keyTag = makeKeyTag(pin, userName);
            String errorCode = "0X00880000";
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                errorCode = "0X00880000";
            } else {
                String tempString = readRandomWithoutId(userName, keyTag);

                if (tempString.isEmpty()) {
                    errorCode = "0X00310000";
                } else {
                    byte[] decryptedByteArray = clientDecrypt(BusinessLocalPublicUtils.base64decode(tempString), keyEnv);
                    if (decryptedByteArray != null && decryptedByteArray.length != 0) {
                        tempString = BusinessLocalPublicUtils.base64encode(decryptedByteArray);
                        new SocketRequestSender(context).forwardDecrypt(appId, deviceId, oneTimeToken,
                                userName, preFix,
                                tempString,
                                BusinessLocalPublicUtils.getId(context, userName),
                                new SocketDataListener() {
                                    @Override
                                    public void onRawData(Object object) {
                                        byte[] forwardDecryp = null;
                                        byte[] resultDec = null;
                                        SocketResponseSM2Form responseEntity = (SocketResponseSM2Form) object;
                                        String SecondEnv = responseEntity.Data.responseInfo.secondCipher;

                                        if (SecondEnv != null && !SecondEnv.isEmpty()) {
                                            forwardDecryp = BusinessLocalPublicUtils.base64decode(SecondEnv);

                                            if (forwardDecryp != null && forwardDecryp.length != 0) {
                                                byte[] decrypted = RequestMethodSM2.this.combineDecrypt(forwardDecryp, keyEnv);

                                                if (decrypted != null && decrypted.length != 0) {
                                                    if (padding != 0x30 && padding != 0x31) {
                                                        // Invalid padding parameter.
                                                        sendBaseResult(101, "0X00a30000");
                                                        return;
                                                    }
                                                    if (mac != 0x40 && mac != 0x41) {
                                                        // Invalid MAC parameter.
                                                        sendBaseResult(101, "0X00a20000");
                                                        return;
                                                    }
                                                    if (mac == 0x40) {
                                                        if (padding == 0x30) {
                                                            try {
                                                                resultDec = CipherUtils.aesEcbDecrypt(sessionAESkey, decrypted, 32);
                                                            } catch (Exception ex) {

                                                            }
                                                        }
                                                        if (padding == 0x31) {
                                                            try {
                                                                resultDec = CipherUtils.aesCbcDecrypt(sessionAESkey, decrypted, vector, 32);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }
                                                    if (mac == 0x41) {
                                                        if (padding == 0x30) {
                                                            try {
                                                                resultDec = CipherUtils.sm4EcbDecrypt(sessionAESkey, decrypted);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        if (padding == 0x31) {
                                                            try {
                                                                resultDec = CipherUtils.sm4CbcDecrypt(sessionAESkey, decrypted, vector);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    sendBaseResult(101, "0X00840000");
                                                    return;
                                                }

                                                if (resultDec != null && resultDec.length != 0) {

                                                    if (resultDec.length == 32) {
                                                        sendBaseResult(100,
                                                                BusinessLocalPublicUtils.base64encode(resultDec));
                                                        return;
                                                    }

                                                    if (resultDec.length == 33 && resultDec[0] == 0x00) { // Remove any leading 00 byte

                                                        byte[] fixesResultDec = new byte[32];
                                                        System.arraycopy(resultDec, 1, fixesResultDec, 0, 32);
                                                        sendBaseResult(100,
                                                                BusinessLocalPublicUtils.base64encode(fixesResultDec));
                                                        return;
                                                    }

                                                    // Longer results are DER-wrapped: take the integer from the nested sequence
                                                    if (resultDec.length > 140) {
                                                        byte[] test1 = null;
                                                        byte[] test2 = null;
                                                        l tempSeqResultDec = null;

                                                        try {
                                                            test1 = ((w0) ((l) new a.c.a.e(resultDec).o()).a(2)).g();
                                                            tempSeqResultDec = (l) new a.c.a.e(test1).o();
                                                        } catch (Exception ex) {
                                                        }

                                                        if (tempSeqResultDec != null) {
                                                            try {
                                                                test2 = ((r0) tempSeqResultDec.a(1)).h().toByteArray();
                                                            } catch (Exception ex) {

                                                            }
                                                            if (test2 != null && test2.length == 32) {
                                                                sendBaseResult(100,
                                                                        BusinessLocalPublicUtils.base64encode(test2));
                                                                return;

                                                            }

                                                            if (test2 != null && test2.length == 33 && test2[0] == 0x00) {
                                                                byte[] fixesResultDec = new byte[32];
                                                                System.arraycopy(test2, 1, fixesResultDec, 0, 32);
                                                                sendBaseResult(100,
                                                                        BusinessLocalPublicUtils.base64encode(fixesResultDec));
                                                                return;
                                                            }

                                                        }
                                                    }

                                                    sendBaseResult(101, "0X00B10000");
                                                    return;
                                                } else {
                                                    sendBaseResult(101, "0X00a10000");
                                                    return;
                                                }
                                            } else {
                                                sendBaseResult(101, "0X00400000");
                                            }
                                        } else {
                                            sendBaseResult(101, "0X00830000");
                                        }
                                    }

                                    @Override
                                    public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                        sendBaseResult(101, data.result);
                                    }
                                });
                        setBaseListener(listener);
                        return;
                    } else {
                        listener.onError("0X00820000");
                        return;
                    }
                }
            }
            listener.onError(errorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

}
