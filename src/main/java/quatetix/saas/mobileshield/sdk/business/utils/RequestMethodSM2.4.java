package quatetix.saas.mobileshield.sdk.business.utils;

import app.asn1.core.AsnDerOctets;
import app.asn1.core.AsnInteger;
import app.asn1.core.AsnOctets;
import app.asn1.core.AsnSequence;
import app.asn1.core.AsnStreamParser;
import app.crypto.lib.signer.Sm2Verifier;
import app.crypto.sm2.Sm2SignatureStructure;
import app.crypto.sm2.SmCertificate;
import app.crypto.lib.util.BigIntegerUtils;

import android.content.Context;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

public class RequestMethodSM2 {

    private BaseHandler handler = null;
    Context context;

    /**
     * 国密证书签名
     */
    @SneakyThrows
    public void signPKCS7(final String serviceCode, final String asNo, final String branchNo, final String keyId, final String userId, final byte[] playText, final String rootCert, final String hashAlg, final BaseListener baseListener){

        //初始化客户端签名类
        Sm2Verifier sm2Verifier = null;
        //被签名的原文数据运算结果,包含证书信息
        byte[] playtext = null;
        //合并后的SM3参数数据
        String sm3DigestBase64;
        //根据用户id和密钥id生成的session数据
        String sessionkeyId;
        //客户端本地SM2中的参数
        EccKeyPair sm2key ;
        byte[] sm2PrivateKey ;
        String sm2PublicKeyBase64;

        // 参数检查
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || baseListener == null || playText == null || playText.length ==0
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(rootCert)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg))
            throw new Exception("parameterIsEmptyOrNull");

        // 仅支持 SM3 摘要
        if (!hashAlg.equals("SM3"))
            throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
        // 根据传入base64 格式的根证书生成相应格式的证书
        X509Certificate[] certChain = {SmCertificate.parseCertificate(BusinessLocalPublicUtils.base64decode(rootCert))};

        byte[] sm2bean = businessRequestData();
        if (sm2bean == null || sm2bean.length == 0) {
            baseListener.onError("0X00870000");
            return;
        }

        // 由业务数据生成客户端计算所需的密钥对
        try {
            sm2key = new EccKeyPair(sm2bean);
        }catch (Exception ignored){
            sm2key= null;
        }

        if (sm2key == null || sm2key.toEccPoint().toByteArray() == null|| sm2key.toEccPoint().toByteArray().length == 0
                || sm2key.getPrivateKey() == null|| sm2key.getPrivateKey().length == 0) {
            baseListener.onError("0X00870000");
            return;
        }

        // 客户端私钥及 base64 编码的公钥
        sm2PrivateKey = sm2key.getPrivateKey();
        sm2PublicKeyBase64 = BusinessLocalPublicUtils.base64encode(sm2key.toEccPoint().toByteArray());
        // 待签名数据生成signeddata
        try {
            sm2Verifier = new Sm2Verifier(null, certChain, hashAlg, new Date());
        }catch (Exception ignored){
        }
        if (sm2Verifier != null) {
            try {
                sm2Verifier.update(playText);
                playtext = sm2Verifier.getSignInput();
            }catch (Exception ignored){
            }
        }

        if (sm2Verifier == null || playtext == null || playtext.length == 0) {
            baseListener.onError("0X008a0000");
            return;
        }

        // 生成相关信息，用于获取服务端参数。
        sm3DigestBase64 =  sm3Base64Concat(userId,keyId);
        sessionkeyId = makeKeyTag(userId,keyId);
        //检查所需参数是否获取成功？
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
            return;
        }
        //发送消,并在回调函数中 执行下一步计算
        // 根据已生成的参数播放文数据到服务端获取密文数据计算中的参数
        final Sm2Verifier finalSm2Verifier = sm2Verifier;
        SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
        pMobileShieldSDK.sendSm2SignRequest(serviceCode, asNo, branchNo, keyId, BusinessLocalPublicUtils.base64encode(playtext),sm3DigestBase64,sm2PublicKeyBase64,BusinessLocalPublicUtils.getId(context,keyId),(Object) new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                String SM2_NET_RANDOM_BASE64 = readRandomWithoutId(keyId, sessionkeyId);
                byte[] SM2_NET_RANDOM = BusinessLocalPublicUtils.base64decode(SM2_NET_RANDOM_BASE64);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(SM2_NET_RANDOM_BASE64) || SM2_NET_RANDOM == null || SM2_NET_RANDOM.length == 0)
                    sendBaseResult(101, "0X00310000");
                else {
                    // 解包签名返回报文
                    SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) data).Data.responseInfo;
                    String rBase64 = responseInfo.r;
                    String sBase64 = responseInfo.s2;
                    String s3Base64_o = responseInfo.s3;
                    if (rBase64 == null || sBase64 == null || s3Base64_o == null
                            || rBase64.isEmpty() || sBase64.isEmpty() || s3Base64_o.isEmpty()) {
                        sendBaseResult(101, "0X00210000");

                    } else {
                        byte[] rByte_o = BusinessLocalPublicUtils.base64decode(rBase64);
                        byte[] sByte_o = BusinessLocalPublicUtils.base64decode(sBase64);
                        byte[] s3Byte_o = BusinessLocalPublicUtils.base64decode(s3Base64_o);
                        if (rByte_o == null || rByte_o.length == 0
                                || sByte_o == null || sByte_o.length == 0
                                || s3Byte_o == null || s3Byte_o.length == 0) {
                            sendBaseResult(101, "0X00400000");
                        } else {
                            byte[] sm2SdkDecryptBytes = combineSignature(SM2_NET_RANDOM,sm2PrivateKey,rByte_o,sByte_o,s3Byte_o);
                            if (sm2SdkDecryptBytes == null || sm2SdkDecryptBytes.length == 0) {
                                sendBaseResult(101, "0X00850000");
                            } else {
                                Sm2SignatureStructure sm2Signdata ;
                                byte[] signeddata2 = new byte[0];
                                try {
                                    sm2Signdata = Sm2SignatureStructure.parse(sm2SdkDecryptBytes);
                                    signeddata2 = finalSm2Verifier.buildSignedData(sm2Signdata.getEncoded());
                                }catch (Exception ignored){

                                }
                                if (signeddata2 == null || signeddata2.length == 0) {
                                    sendBaseResult(101, "0X008b0000");
                                } else {
                                    sendBaseResult(100, BusinessLocalPublicUtils.base64encode(signeddata2));
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        //设置监听，准备回调结果
        setBaseListener(baseListener);
    }


    /**
     * 国密解密
     *
     * @param baseListener  回调接口
     */
    @SneakyThrows
    public void decryptSM2(final String serviceCode, final String asNo, final String branchNo, final String keyId, final String userId, final byte[] playText, final BaseListener baseListener) {
        String sessionkeyId;
        String SM2_NET_RANDOM_BASE64;
        String sm3DigestBase64;
        byte[] SM2_NET_RANDOM;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyId)
                || baseListener == null || playText == null || playText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        if (playText.length < 32 + 32 + 32 + 1)
            throw new Exception("data with SM2decrypt can be 97 or longer");

        sm3DigestBase64 = sm3Base64Concat(userId, keyId);
        sessionkeyId = makeKeyTag(userId, keyId);


        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
        }
        else {
            SM2_NET_RANDOM_BASE64 = readRandomWithoutId(keyId, sessionkeyId);
            if (SM2_NET_RANDOM_BASE64.isEmpty()) {
                baseListener.onError("0X00310000");
            } else {
                SM2_NET_RANDOM = BusinessLocalPublicUtils.base64decode(SM2_NET_RANDOM_BASE64);
                byte[] sm2SdkDecryptBytes = clientDecrypt(SM2_NET_RANDOM, playText);
                if (sm2SdkDecryptBytes == null || sm2SdkDecryptBytes.length == 0) {
                    baseListener.onError("0X00820000");
                } else {
                    String clientSM4promptBase64 = BusinessLocalPublicUtils.base64encode(sm2SdkDecryptBytes);
                    SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
                    pMobileShieldSDK.sendSm2DecryptRequest(serviceCode, asNo, branchNo, keyId, sm3DigestBase64, clientSM4promptBase64,BusinessLocalPublicUtils.getId(context,keyId), new SocketDataListener() {
                        @Override
                        public void onRawData(Object data) {
                            String serverSM2promptBase64 = ((SocketResponseSM2Form) data).Data.responseInfo.secondCipher;

                            if (serverSM2promptBase64 == null || serverSM2promptBase64.isEmpty()) {
                                sendBaseResult(101, "0X00830000");
                            } else {
                                byte[] serverSM2promptBytes = BusinessLocalPublicUtils.base64decode(serverSM2promptBase64);
                                if (serverSM2promptBytes == null || serverSM2promptBytes.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                } else {
                                    byte[] finaldata = combineDecrypt(serverSM2promptBytes, playText);
                                    if (finaldata == null || finaldata.length == 0) {
                                        sendBaseResult(101, "0X00840000");
                                    } else {
                                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(finaldata));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });
                    setBaseListener(baseListener);
                }
            }
        }
    }

    @SneakyThrows
    public void decryptSM2Asn1Cipher(final String serviceCode, final String asNo, final String branchNo, final String keyId, final String userId, final byte[] rawPlainText,
                                     final byte[] rawCipherText, final byte[] aesKeyCipher,
                                     final int mechanism, final int padding, final byte[] iv,
                                     final BaseListener baseListener)
            throws IOException {
        String sessionkeyId;
        String SM2_NET_RANDOM_BASE64;
        String sm3DigestBase64;
        byte[] SM2_NET_RANDOM;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyId)
                || baseListener == null || rawCipherText == null || rawCipherText.length == 0
                || aesKeyCipher == null || aesKeyCipher.length == 0
                || rawPlainText == null || rawPlainText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        if (rawCipherText.length < 32 + 32 + 32 + 1)
            throw new Exception("data with SM2decrypt can be 97 or longer");
        Object parsedCipher = new AsnStreamParser(rawCipherText).readObject();
        if (!(parsedCipher instanceof AsnSequence))
            throw new Exception("invalid SM2 cipher structure");
        AsnSequence seq = (AsnSequence) parsedCipher;

        Object C1PxObj = seq.getObjectAt(0);
        Object C1PyObj = seq.getObjectAt(1);
        Object C3Obj = seq.getObjectAt(2);
        Object C2Obj = seq.getObjectAt(3);
        if (!(C1PxObj instanceof AsnInteger) || !(C1PyObj instanceof AsnInteger)
                || !(C3Obj instanceof AsnDerOctets) || !(C2Obj instanceof AsnDerOctets))
            throw new Exception("invalid SM2 cipher structure");

        AsnInteger C1Px = (AsnInteger) C1PxObj;
        AsnInteger C1Py = (AsnInteger) C1PyObj;
        AsnOctets C3 = (AsnDerOctets) C3Obj;
        AsnOctets C2 = (AsnDerOctets) C2Obj;

        BigInteger C1Pxint = C1Px.getValue();
        BigInteger C1Pyint = C1Py.getValue();
        if (C1Pxint == null || C1Pyint == null
                || C1Pxint.signum() < 0 || C1Pyint.signum() < 0
                || C1Pxint.bitLength() > 256 || C1Pyint.bitLength() > 256)
            throw new Exception("invalid SM2 cipher point");

        byte[] C2sm2Bytes = C2.getOctets();
        byte[] C3sm2Bytes = C3.getOctets();
        if (C3sm2Bytes == null || C3sm2Bytes.length != 32
                || C2sm2Bytes == null || C2sm2Bytes.length == 0)
            throw new Exception("invalid SM2 cipher length");

        // 拼接为 C1(x, y) || C3 || C2
        byte[] playText = new byte[32 + 32 + 32 + C2sm2Bytes.length];
        System.arraycopy(BigIntegerUtils.toFixed32Bytes(C1Pxint), 0, playText, 0, 32);
        System.arraycopy(BigIntegerUtils.toFixed32Bytes(C1Pyint), 0, playText, 32, 32);
        System.arraycopy(C3sm2Bytes, 0, playText, 32+32, 32);
        System.arraycopy(C2sm2Bytes, 0, playText, 32+32+32, C2sm2Bytes.length);

        sm3DigestBase64 = sm3Base64Concat(userId, keyId);
        sessionkeyId = makeKeyTag(userId, keyId);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
        }
        else {
            SM2_NET_RANDOM_BASE64 = readRandomWithoutId(keyId, sessionkeyId);
            if (SM2_NET_RANDOM_BASE64.isEmpty()) {
                baseListener.onError("0X00310000");
            } else {
                SM2_NET_RANDOM = BusinessLocalPublicUtils.base64decode(SM2_NET_RANDOM_BASE64);
                byte[] sm2SdkDecryptBytes = clientDecrypt(SM2_NET_RANDOM, playText);
                if (sm2SdkDecryptBytes == null || sm2SdkDecryptBytes.length == 0) {
                    baseListener.onError("0X00820000");
                } else {
                    String clientSM4promptBase64 = BusinessLocalPublicUtils.base64encode(sm2SdkDecryptBytes);
                    SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
                    pMobileShieldSDK.sendSm2DecryptRequest(serviceCode, asNo, branchNo, keyId, sm3DigestBase64, clientSM4promptBase64, BusinessLocalPublicUtils.getId(context,keyId),new SocketDataListener() {
                        @Override
                        public void onRawData(Object data) {
                            String serverSM2promptBase64 = ((SocketResponseSM2Form) data).Data.responseInfo.secondCipher;

                            if (serverSM2promptBase64 == null || serverSM2promptBase64.isEmpty()) {
                                sendBaseResult(101, "0X00830000");
                            } else {
                                byte[] serverSM2promptBytes = BusinessLocalPublicUtils.base64decode(serverSM2promptBase64);
                                if (serverSM2promptBytes == null || serverSM2promptBytes.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                } else {
                                    byte[] finaldata = combineDecrypt(serverSM2promptBytes, playText);
                                    if (finaldata == null || finaldata.length == 0) {
                                        sendBaseResult(101, "0X00840000");
                                    } else {
                                        // 判断算法和模式参数是否在可信范围内;
                                        byte[] finalData = null;
                                        if (padding != 48
                                                && padding != 49)
                                            sendBaseResult(101, "0X00a30000");
                                        else if (mechanism != 64
                                                && mechanism != 65)
                                            sendBaseResult(101, "0X00a20000");
                                        else {
                                            byte[] sessionKey = null;
                                            if (mechanism == 64) {
                                                if (padding == 48) {
                                                    try {
                                                        sessionKey = CryptoUtils.aesEcbDecrypt(
                                                                aesKeyCipher,
                                                                finaldata,
                                                                32);
                                                    } catch (Exception ignored) {
                                                    }
                                                }

                                                if (padding == 49) {
                                                    try {
                                                        sessionKey = CryptoUtils.aesCbcDecrypt(
                                                                aesKeyCipher,
                                                                finaldata,
                                                                iv,
                                                                32);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                            if (mechanism == 65) {
                                                if (padding == 48) {
                                                    try {
                                                        sessionKey = CryptoUtils.sm4EcbDecrypt(aesKeyCipher, finaldata);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                if (padding == 49) {
                                                    try {
                                                        sessionKey = CryptoUtils.sm4CbcDecrypt(aesKeyCipher, finaldata, iv);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }

                                            if (sessionKey == null || sessionKey.length < 32) {
                                                sendBaseResult(101, "0X00a10000");
                                            } else {
                                                byte[] sm2KeyLocal = new byte[32];
                                                System.arraycopy(sessionKey, 0, sm2KeyLocal, 0, 32);
                                                try {
                                                    finalData = CryptoUtils
                                                            .sm2DecryptWithKey(rawPlainText, sm2KeyLocal);
                                                } catch (SdkException e) {
                                                    finalData = null;
                                                }
                                                if (finalData == null || finalData.length == 0) {
                                                    sendBaseResult(101, "0X008e0000");
                                                } else {
                                                    sendBaseResult(100, BusinessLocalPublicUtils.base64encode(finalData));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });
                    setBaseListener(baseListener);
                    return;
                }
                return;
            }
        }
    }

    //证书申请
    @SneakyThrows
    public void requestCert(final String serviceCode, final String asNo, final String branchNo, final String userId, final CertBusData bussdata, final BaseCertListener certListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || certListener == null) throw new Exception("parameterIsEmptyOrNull");

        SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
        pMobileShieldSDK.sendCertRequest(serviceCode, asNo, branchNo, userId,BusinessLocalPublicUtils.getId(context,userId), bussdata, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                String formCert = ((SocketResponseSM2Form) data).Data.responseInfo.cert;
                if (formCert==null || formCert.isEmpty()) {
                    CUSCertResponseData responseData = new CUSCertResponseData();
                    responseData.errorCode = "0x00000061";
                    sendCertResult(101, responseData);
                }else {
                    CUSCertResponseData responseData = new CUSCertResponseData();
                    responseData.errorCode = ((SocketResponseSM2Form)data).Data.result;
                    responseData.cert = ((SocketResponseSM2Form)data).Data.responseInfo.cert;

                    sendCertResult(100, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                CUSCertResponseData responsData = new CUSCertResponseData();
                responsData.errorCode = data.result;
                responsData.errorMsg = data.msg;

                sendCertResult(101, responsData);
            }
        });
        setCertListener(certListener);
    }

    //证书状态查询
    @SneakyThrows
    public void requestCertStatus(final String serviceCode, final String asNo, final String branchNo, final String userId, final BaseListener baseListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || baseListener == null)
            throw new Exception("parameterIsEmptyOrNull");

        SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
        pMobileShieldSDK.sendCertStatusRequest(serviceCode, asNo, branchNo, userId, BusinessLocalPublicUtils.getId(context,userId),new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                sendBaseResult(100, "");
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        setBaseListener(baseListener);

    }

    //国密验签
    @SneakyThrows
    public void verifySM2Signature(final String serviceCode, final String asNo, final String branchNo, final String userId, final byte[] plainText, final byte[] signData, final BaseListener baseListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || signData == null || signData.length == 0
                || baseListener == null || plainText == null || plainText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        if (plainText.length != 32) throw new Exception("wrong plaintext length: " + plainText.length);
        if (signData.length != 64)
            throw new Exception("wrong signature length: length of SM2 signature ," + "can't be " + signData.length + " . only can be byte[64], please check length.");


        SocketRequestSender pMobileShieldSDK = new SocketRequestSender(context);
        pMobileShieldSDK.sendSm2VerifyRequest(serviceCode, asNo, branchNo,userId, BusinessLocalPublicUtils.base64encode(plainText), BusinessLocalPublicUtils.base64encode(signData), BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                sendBaseResult(100, "");
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        setBaseListener(baseListener);

    }

}
