package quatetix.saas.mobileshield.sdk.business.utils;
import a.c.a.g0;
import a.c.a.h;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.w0;
import a.c.a.z0;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;

public class RequestMethodSM2 {

    private BaseHandler handler = null;
    Context context;

    /**
     * 批量签名
     *
     * @param username    用户名
     * @param uniqueId    应用唯一标识
     * @param listener    批量签名结果返回值
     */
    public void batchSign(String appId, String username, String sessionId, String uniqueId, String tagOrigin, List<String> signDataSha256List, BatchSignListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(uniqueId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(tagOrigin) || listener == null || signDataSha256List == null || signDataSha256List.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // 最大同时签名次数限制为20
            if (signDataSha256List.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }
            final boolean[] error = {false};
            // 保存签名值
            final HashMap<Integer, String> results = new HashMap<>(signDataSha256List.size());

            // 获取签名原文
            byte[] source = BusinessLocalPublicUtils.base64decode(signDataSha256List.get(0));
            if (source != null && source.length != 0) {
                if (source.length != 32) {
                    listener.onError(0, "0X00430000");
                } else {
                    // 调用 SDK 签名方法
                    sendRequest(0, appId, username, sessionId, uniqueId, tagOrigin, source,
                            new BatchSignCallback(results, signDataSha256List, error, appId, username, sessionId, uniqueId, tagOrigin));
                    setBatchSignListener(listener);
                }
            } else {
                listener.onError(0, "0X00400000");
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * 签发密钥对
     *
     * @param username 用户名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void requestCert(String appId, String username, String sessionId, String userUUID, String pin, CertBusData certBusData, BaseCertListener baseListener) {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // 获取设备信息
            byte[] phoneMessage = businessRequestData();
            if (phoneMessage == null || phoneMessage.length == 0) {
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00860000";
                baseListener.onCertError(certResponseData);
                return;
            }
            EccKeyPair keyPairPK = null;

            try {
                keyPairPK = new EccKeyPair(phoneMessage);
            }catch (Exception e){
                keyPairPK = null;
            }
            if( keyPairPK == null || keyPairPK.getPrivateKey() == null || keyPairPK.getPrivateKey().length == 0 || keyPairPK.toEccPoint().toBytes() == null || keyPairPK.toEccPoint().toBytes().length == 0 ){
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00860000";
                baseListener.onCertError(certResponseData);
                return;
            }

            String privateKeySM2 =  BusinessLocalPublicUtils.base64encode(keyPairPK.getPrivateKey());
            String publicKeySM2 = BusinessLocalPublicUtils.base64encode(keyPairPK.toEccPoint().toBytes());
            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            String tmpTag = sm3Base64Concat(pin, userUUID);
            String tmpTag2 = makeKeyTag(pin, userUUID);
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00880000";
                baseListener.onCertError(certResponseData);
                return;
            }
            // 调用签发证书接口,发送
            new SocketRequestSender(context).registSm2Cert(appId, username, sessionId, userUUID, tmpTag, publicKeySM2, id, certBusData, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) object;
                    String rawData = socketResponseSM2Form.Data.responseInfo.p;
                    if(rawData == null || rawData.isEmpty()) {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = "0X00200000";
                        sendCertResult(101, certResponseData);
                        return;
                    }

                    if(!verifyCertResponse(userUUID,tmpTag2,privateKeySM2,id,rawData))
                    {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = "0X00300000";
                        sendCertResult(101, certResponseData);
                        return;
                    }

                    CUSCertResponseData cusCertResponseData = new CUSCertResponseData();
                    SocketResponseSM2Data  socketResponseSM2Data = socketResponseSM2Form.Data;
                    cusCertResponseData.errorCode = socketResponseSM2Data.result;
                    cusCertResponseData.errorMsg = socketResponseSM2Data.msg;
                    cusCertResponseData.cert = socketResponseSM2Data.responseInfo.cert;
                    cusCertResponseData.publicKey = rawData;
                    sendCertResult(100, cusCertResponseData);
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    CUSCertResponseData certResponseData = new CUSCertResponseData();
                    certResponseData.errorCode = socketData.result;
                    certResponseData.errorMsg = socketData.msg;
                    sendCertResult(101, certResponseData);
                }
            });
            setCertListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 签发密钥对
     *
     * @param username 用户名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void requestCertByP10(String appId, String username, String sessionId, String userUUID, String pin, UserInfoForP10Data certRequestData, BaseListener baseListener) {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || certRequestData == null || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            // 调用签发证书接口,发送
            new SocketRequestSender(context).genSm2CertWithP10(appId, username, sessionId, userUUID, pin, certRequestData,id, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    String cert = ((SocketResponseSM2Form)object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseResult(101, "0X00110000");
                    }
                    else {
                        sendBaseResult(100, cert);
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    sendBaseResult(101, socketData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 查询证书
     *
     * @param username 用户名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void queryCert(String appId, String username, String sessionId, String userUUID, String pin, BaseListener baseListener) {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String tmpTag = sm3Base64Concat(pin, userUUID);
            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            // 调用接口
            new SocketRequestSender(context).genSm2CertWithPin(appId, username, sessionId, userUUID, tmpTag, id,new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    String cert = ((SocketResponseSM2Form)object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseResult(101, "0X00110000");
                    }
                    else {
                        sendBaseResult(100, cert);
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    sendBaseResult(101, socketData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 数字信封解密
     *
     * @param username     用户名
     * @param userUUID     设备唯一id
     * @param envelope     需解析的数字信封
     * @param encAlg       算法
     * @param encMode      加密模式
     * @param iv           初始向量
     * @param baseListener 数字信封解密结果
     */

    public void decryptEnvelope(String appId, String username, String sessionId, String userUUID, String pin, byte[] envelope, int encAlg, int encMode, byte[] iv,
                                final BaseListener baseListener) throws IOException {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || baseListener == null || envelope == null || envelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String prunedType = stripUsernameSuffix(userUUID);
            if (prunedType.equals("10001")) {
                a.c.a.e decoder = new a.c.a.e(envelope);
                l seq = (l) decoder.o();

                l recipientInfos = (l) seq.a(1);
                g0 encryptedKey = (g0) seq.a(3);
                byte[] encryptedSymmetricKey = encryptedKey.g();
                if (encryptedSymmetricKey == null || encryptedSymmetricKey.length == 0) {
                    throw new Exception("parse digital envelope error.");
                }

                r0 x0 = (r0) recipientInfos.a(0);
                r0 y0 = (r0) recipientInfos.a(1);
                h tag = (w0) recipientInfos.a(2);
                h data = (w0) recipientInfos.a(3);

                // x, y 各 32 字节，随后为 32 字节 tag 和数据
                byte[] r0TagData = new byte[32 * 2 + 32 + data.g().length];
                System.arraycopy(a.d.a.c.e.a(x0.h()), 0, r0TagData, 0, 32);
                System.arraycopy(a.d.a.c.e.a(y0.h()), 0, r0TagData, 32, 32);
                System.arraycopy(tag.g(), 0, r0TagData, 32 * 2, 32);
                System.arraycopy(data.g(), 0, r0TagData, 32 * 3, data.g().length);

                // 计算Tag
                String tmpTag = sm3Base64Concat(pin, userUUID);
                String tmpTag2 = makeKeyTag(pin, userUUID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                String random = readRandomWithoutId(userUUID, tmpTag2);

                if (random.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }

                // 客户端解密
                byte[] secondKeyC2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(random), r0TagData);

                if (secondKeyC2 == null || secondKeyC2.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }

                String secondKey = BusinessLocalPublicUtils.base64encode(secondKeyC2);

                new SocketRequestSender(context).decryptSm2Data(appId, username, sessionId, userUUID, tmpTag, secondKey,
                        BusinessLocalPublicUtils.getId(context, userUUID), new SocketDataListener() {
                            @Override
                            public void onRawData(Object object) {
                                String secondCipher = ((SocketResponseSM2Form) object).Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendBaseResult(101, "0X00830000");
                                    return;
                                }

                                byte[] clientDataC1 = BusinessLocalPublicUtils.base64decode(secondCipher);

                                if (clientDataC1 == null || clientDataC1.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                    return;
                                }

                                // 客户端再次解密
                                byte[] sm2SecondKey1 = combineDecrypt(clientDataC1, r0TagData);

                                if (sm2SecondKey1 == null || sm2SecondKey1.length == 0) {
                                    sendBaseResult(101, "0X00840000");
                                    return;
                                }

                                if (!(encMode == 0x30 || encMode == 0x31)) {
                                    sendBaseResult(101, "0X00a30000");
                                    return;
                                }

                                if (!(encAlg == 0x40 || encAlg == 0x41)) {
                                    sendBaseResult(101, "0X00a20000");
                                    return;
                                }

                                byte[] sm2SecondKey = null;
                                if (encAlg == 0x40) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesEcbDecrypt(encryptedSymmetricKey, sm2SecondKey1, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesCbcDecrypt(encryptedSymmetricKey, sm2SecondKey1, iv, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (encAlg == 0x41) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4EcbDecrypt(encryptedSymmetricKey, sm2SecondKey1);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4CbcDecrypt(encryptedSymmetricKey, sm2SecondKey1, iv);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (sm2SecondKey == null || sm2SecondKey.length == 0) {
                                    sendBaseResult(101, "0X00a10000");
                                    return;
                                }
                                byte[] extractedPublicKey = null;
                                try {
                                    byte[] encryptedContent = ((w0) ((l) (new a.c.a.e(sm2SecondKey).o())).a(2)).g();
                                    r0 gen =(r0)  ((l) new a.c.a.e(encryptedContent).o()).a(1);
                                    extractedPublicKey = gen.h().toByteArray();

                                } catch (IOException e) {
                                    extractedPublicKey = null;
                                }

                                if (extractedPublicKey == null || (extractedPublicKey.length != 32 && !(extractedPublicKey.length == 33 && extractedPublicKey[0] == 0))) {
                                    sendBaseResult(101, "0X00B10000");
                                    return;
                                }

                                // 去掉前导的 0 字节
                                if (extractedPublicKey.length == 33) {
                                    extractedPublicKey = Arrays.copyOfRange(extractedPublicKey, 1, 33);
                                }

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(extractedPublicKey));
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                                sendBaseResult(101, socketData.result);
                            }
                        });
                setBaseListener(baseListener);
            }
            else if (prunedType.equals("10002")) {
                if (envelope.length <= 4)
                    throw new Exception("parameter error.");

                // 前 4 字节为小端序的 ecc 数据长度
                byte[] keyLength = Arrays.copyOf(envelope, 4);
                int eccDataLength = BusinessLocalPublicUtils.byteArrayToInt_LE(keyLength);

                if (eccDataLength <= 0 || eccDataLength >= envelope.length - 4 - 96 || ((envelope.length - eccDataLength - 4 - 96) % 16 != 0) || eccDataLength % 16 != 0)
                    throw new Exception("parameter error.");

                byte[] ecc = new byte[eccDataLength];
                System.arraycopy(envelope, 4, ecc, 0, ecc.length);
                byte[] r0TagData = new byte[envelope.length - 4 - ecc.length];
                System.arraycopy(envelope, 4 + ecc.length, r0TagData, 0, r0TagData.length);

                // 计算Tag
                String tmpTag = sm3Base64Concat(pin, userUUID);
                String tmpTag2 = makeKeyTag(pin, userUUID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                String random = readRandomWithoutId(userUUID, tmpTag2);

                if (random.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }

                // 客户端解密
                byte[] secondKeyC2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(random), r0TagData);

                if (secondKeyC2 == null || secondKeyC2.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }

                String secondKey = BusinessLocalPublicUtils.base64encode(secondKeyC2);

                new SocketRequestSender(context).decryptSm2Data(appId, username, sessionId, userUUID, tmpTag, secondKey,
                        BusinessLocalPublicUtils.getId(context, userUUID), new SocketDataListener() {
                            @Override
                            public void onRawData(Object object) {
                                String secondCipher = ((SocketResponseSM2Form) object).Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendBaseResult(101, "0X00830000");
                                    return;
                                }

                                byte[] clientDataC1 = BusinessLocalPublicUtils.base64decode(secondCipher);

                                if (clientDataC1 == null || clientDataC1.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                    return;
                                }

                                // 客户端再次解密
                                byte[] sm2SecondKey1 = combineDecrypt(clientDataC1, r0TagData);

                                if (sm2SecondKey1 == null || sm2SecondKey1.length == 0) {
                                    sendBaseResult(101, "0X00840000");
                                    return;
                                }

                                if (!(encMode == 0x30 || encMode == 0x31)) {
                                    sendBaseResult(101, "0X00a30000");
                                    return;
                                }

                                if (!(encAlg == 0x40 || encAlg == 0x41)) {
                                    sendBaseResult(101, "0X00a20000");
                                    return;
                                }

                                byte[] sm2SecondKey = null;
                                if (encAlg == 0x40) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesEcbDecrypt(ecc, sm2SecondKey1, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesCbcDecrypt(ecc, sm2SecondKey1, iv, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (encAlg == 0x41) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4EcbDecryptPadded(ecc, sm2SecondKey1);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4CbcDecryptPadded(ecc, sm2SecondKey1, iv);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (sm2SecondKey == null || sm2SecondKey.length == 0) {
                                    sendBaseResult(101, "0X00a10000");
                                    return;
                                }
                                byte[] extractedPublicKey = null;
                                try {
                                    extractedPublicKey = ((z0) ((l) (new a.c.a.e(sm2SecondKey).o())).a(3)).g();
                                } catch (IOException e) {
                                    extractedPublicKey = null;
                                }

                                if (extractedPublicKey == null || extractedPublicKey.length != 32) {
                                    sendBaseResult(101, "0X00B10000");
                                    return;
                                }

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(extractedPublicKey));
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                                sendBaseResult(101, socketData.result);
                            }
                        });
                setBaseListener(baseListener);
            }
            else {
                throw new Exception("unknown CA error.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

}
