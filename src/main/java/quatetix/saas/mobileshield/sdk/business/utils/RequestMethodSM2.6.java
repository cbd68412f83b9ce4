package quatetix.saas.mobileshield.sdk.business.utils;
import app.asn1.core.Asn1InputStream;
import app.asn1.core.Asn1Integer;
import app.asn1.core.Asn1OctetString;
import app.asn1.core.Asn1Sequence;
import app.asn1.core.DerOctetString;
import app.crypto.core.pkcs7.Sm2Verifier;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.Sm2SignatureStructure;
import app.crypto.sm2.SmCertificate;
import app.crypto.oid.ByteUtils;

import android.content.Context;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Date;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.net.request.SocketApi;

public class RequestMethodSM2{

    Context context;

    private BaseHandler handler = null;

    public String sealDataSync(String appId, String deviceId, String appSecret, String userName, String exponent, byte[] para_hashVal) throws SyncMobileShieldException
    {
        String signature_base64 = "";

        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent)
                    ||(para_hashVal == null)
                    ||(para_hashVal.length == 0)
                )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (para_hashVal.length != 32) {
                throw new Exception("wrong plaintext length: " + para_hashVal.length);
            }

            String hashVal_b64 = BusinessLocalPublicUtils.base64encode(para_hashVal);

            EccKeyPair keyPair = null;
            byte[] keyPairBytes = businessRequestData();
            if (keyPairBytes == null || keyPairBytes.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            try{keyPair = new EccKeyPair(keyPairBytes); }catch (Exception e){}
            if (   (keyPair == null)
                    || (keyPair.toEccPoint().toBytes() == null)
                    || (keyPair.toEccPoint().toBytes().length == 0)
                    ||(keyPair.getPrivateKey() == null)
                    || (keyPair.getPrivateKey().length == 0))
            {
                throw new SyncMobileShieldException("0X00870000");
            }

            byte[] final_random = keyPair.getPrivateKey();
            String public_key = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());

            String alias = sm3Base64Concat(exponent, userName);
            String exponent_enc = makeKeyTag(exponent, userName);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                throw new SyncMobileShieldException("0X00880000");
            }

            SocketApi socketApi = new SocketApi(context);
            SocketResponseSM2Form socketResponseSM2Form = socketApi.signSm2(appId, deviceId, appSecret, userName, hashVal_b64, alias, public_key, BusinessLocalPublicUtils.getId(context, userName));

            String intermediateVal_R_b64 = readRandomWithoutId(userName, exponent_enc);
            byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(intermediateVal_R_b64);

            if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(intermediateVal_R_b64)
                    || (intermediateVal_R == null)
                    || (intermediateVal_R.length == 0) )
            {
                throw new SyncMobileShieldException("0X00310000");
            }

            SocketResponseSM2Data.ResponseInfo responseInfo = socketResponseSM2Form.Data.responseInfo;
            String para_r_b64 = responseInfo.r;
            String para_s2_b64 = responseInfo.s2;
            String para_s3_b64 = responseInfo.s3;

            if ( (para_r_b64   == null)
                    ||  (para_s2_b64 == null)
                    ||  (para_s3_b64 == null)
                    || (   para_r_b64  .isEmpty())
                    ||  ( para_s2_b64.isEmpty())
                    ||  (para_s3_b64 .isEmpty()) )
            {
                throw new SyncMobileShieldException("0X00210000");
            }

            byte[] para_r  = BusinessLocalPublicUtils.base64decode(para_r_b64);
            byte[] para_s2 = BusinessLocalPublicUtils.base64decode(para_s2_b64);
            byte[] para_s3 = BusinessLocalPublicUtils.base64decode(para_s3_b64);

            if ( (para_r == null) || (para_r.length == 0)
                    ||  (para_s2 == null) || (para_s2.length == 0)
                    ||  (para_s3 == null) || (para_s3.length == 0))
            {
                throw new SyncMobileShieldException("0X00400000");
            }

            byte[] outSignature = combineSignature(intermediateVal_R,final_random,
                    para_r, para_s2, para_s3);
            if (outSignature == null || outSignature.length == 0)
            {
                throw new SyncMobileShieldException("0X00850000");
            }

            signature_base64 = BusinessLocalPublicUtils.base64encode(outSignature);

            return signature_base64;

        }catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void fetchCertificate(String appId, String deviceId, String appSecret, String userName, String exponent, String public_key_exchange, BaseListener result)
    {
        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(public_key_exchange)
                    ||(result == null)
                    )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }
            String alias = sm3Base64Concat(exponent, userName);
            new SocketRequestSender(context).genSm2CertUserInfo(appId, deviceId, appSecret, userName, alias, BusinessLocalPublicUtils.getId(context, userName), public_key_exchange, new SocketResponseListener() {
                @Override
                public void onRawData(Object obj) {
                    String cert = ((SocketResponseSM2Form)obj).Data.responseInfo.cert;
                    if (cert != null && !cert.isEmpty()) {
                        sendBaseResult(100, cert);
                    } else {
                        sendBaseResult(101, "0X00110000");
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);
        }catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void requestSecretKey(String appId, String deviceId, String appSecret, String userName, String exponent, final BaseListener result)
    {

        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent)
                    ||(result == null)
                    )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String alias = sm3Base64Concat(exponent, userName);

            new SocketRequestSender(context).revokeSm2CertSWCA(appId, deviceId, appSecret, userName, alias, BusinessLocalPublicUtils.getId(context, userName), new SocketResponseListener() {
                @Override
                public void onRawData(Object obj) {
                                        sendBaseResult(100, "");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);

        }catch (Throwable t) {
            throw rethrow(t);
        }
    }

   public void decryptDigitalEnvelope(String appId, String deviceId, String appSecret, String userName, String exponent, byte[] digitalEnvelope, int keyNum, int algNum, byte[] iv, BaseListener result) throws IOException
    {
        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||(result == null)
                    ||(digitalEnvelope == null)
                    ||(digitalEnvelope.length == 0))
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            Asn1InputStream asn1Stream = new Asn1InputStream(digitalEnvelope);

            Asn1Sequence envelope = (Asn1Sequence)asn1Stream.readObject();

            Asn1Sequence recipients = (Asn1Sequence)envelope.getObjectAt(1);

            Asn1OctetString encryptedContent = (Asn1OctetString)envelope.getObjectAt(3);
            byte[] encryptedContent_byte = encryptedContent.getOctets();

            if ((encryptedContent_byte == null) ||(encryptedContent_byte.length == 0) ){
                throw new Exception("parse digital envelope error.");}

            Asn1Integer rx = (Asn1Integer)recipients.getObjectAt(0);
            Asn1Integer ry = (Asn1Integer)recipients.getObjectAt(1);
            DerOctetString hash = (DerOctetString)recipients.getObjectAt(2);
            DerOctetString c = (DerOctetString)recipients.getObjectAt(3);

            // Layout: x (32) | y (32) | hash (32) | cipher
            byte[] c_hash_x_y = new byte[ c.getOctets().length + 3*32];
            System.arraycopy(ByteUtils.toFixed32Bytes(rx.getValue()), 0, c_hash_x_y, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(ry.getValue()), 0, c_hash_x_y, 32, 32);
            System.arraycopy(hash.getOctets(), 0, c_hash_x_y, 64, 32);
            System.arraycopy(c.getOctets(), 0, c_hash_x_y, 96, c.getOctets().length);

            String alias = sm3Base64Concat(exponent, userName);
            String exponent_enc = makeKeyTag(exponent, userName);

            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                result.onError("0X00880000");
                return;
            }

            String random_base64 = readRandomWithoutId(userName, exponent_enc);
            if (random_base64.isEmpty()) {
                result.onError("0X00310000"); return;
            }

            byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(random_base64);
            byte[] intermediateVal_Z = clientDecrypt(intermediateVal_R, c_hash_x_y);

            if (intermediateVal_Z == null || intermediateVal_Z.length == 0)
            {
                result.onError("0X00820000");return;
            }

            String intermediateVal_Z_b64 = BusinessLocalPublicUtils.base64encode(intermediateVal_Z);
            new SocketRequestSender(context).decryptSm2Data(appId, deviceId, appSecret, userName, alias, intermediateVal_Z_b64, BusinessLocalPublicUtils.getId(context, userName), new SocketResponseListener() {
                @Override
                public void onRawData(Object obj) {
                    String encryptedData_b64 = ((SocketResponseSM2Form) obj).Data.responseInfo.secondCipher;

                    if (encryptedData_b64 == null || encryptedData_b64.isEmpty()) {
                        sendBaseResult(101, "0X00830000");
                        return;
                    }

                    byte[] sym_key_cipher = BusinessLocalPublicUtils.base64decode(encryptedData_b64);
                    if ((sym_key_cipher == null) || (sym_key_cipher.length == 0)) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }

                    byte[] c3_c1_c2 = combineDecrypt(sym_key_cipher, c_hash_x_y);

                    if (c3_c1_c2 == null || c3_c1_c2.length == 0) {
                        sendBaseResult(101, "0X00840000");
                        return;

                    }

                    byte[] cipher_text = null;

                    if ((algNum != 48 && algNum != 49)) {
                        sendBaseResult(101, "0X00a30000");
                        return;
                    }

                    if ((keyNum != 64 && keyNum != 65)) {
                        sendBaseResult(101, "0X00a20000");
                        return;
                    }

                    if (keyNum == 64) {
                        if (algNum == 48) {
                            try {
                                cipher_text = CryptoUtils.aesEcbDecrypt(encryptedContent_byte, c3_c1_c2, 32);
                            } catch (Exception ignored) {
                            }
                        }
                        if (algNum == 49) {
                            try {
                                cipher_text = CryptoUtils.aesCbcDecrypt(encryptedContent_byte, c3_c1_c2, iv, 32);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (keyNum == 65) {
                        if (algNum == 48) {
                            try {
                                cipher_text = CryptoUtils.sm4EcbDecrypt(encryptedContent_byte, c3_c1_c2);
                            } catch (Exception ignored) {
                            }
                        }
                        if (algNum == 49) {
                            try {
                                cipher_text = CryptoUtils.sm4CbcDecrypt(encryptedContent_byte, c3_c1_c2, iv);
                            } catch (Exception ignored) {
                            }
                        }
                    }


                    if ((cipher_text == null) || (cipher_text.length == 0)) {
                        sendBaseResult(101, "0X00a10000");
                        return;
                    }

                    if (cipher_text.length == 32) {
                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(cipher_text));
                        return;
                    }

                    if (cipher_text.length == 33 && cipher_text[0] == 0) {
                        byte[] strip_cipher_text = new byte[cipher_text.length - 1];
                        System.arraycopy(cipher_text, 1, strip_cipher_text, 0, cipher_text.length - 1);
                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(strip_cipher_text));
                        return;
                    }

                    sendBaseResult(101, "0X00B10000");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);

        }catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void signPkcs7Data(String appId, String deviceId, String appSecret, String userName, String exponent, byte[] message, String cErt, String hashAlg, BaseListener result) throws IOException {
        byte[] para_signature_data = null;

        try {
            if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent) ||
                    (result == null) || (message == null) ||
                    (message.length == 0) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(cErt) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg))
                throw new Exception("parameterIsEmptyOrNull");


            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            X509Certificate[] publicKeyList = new X509Certificate[1];
            SmCertificate smcert = SmCertificate.parse(BusinessLocalPublicUtils.base64decode(cErt));
            publicKeyList[0] = smcert;

            byte[] final_random = businessRequestData();
            if (final_random == null || final_random.length == 0)
                result.onError("0X00870000");
            else {
                EccKeyPair keyPair = null;
                try{keyPair = new EccKeyPair(final_random); }catch (Exception e){}
                if (   (keyPair == null)
                        || (keyPair.toEccPoint().toBytes() == null)
                        || (keyPair.toEccPoint().toBytes().length == 0)
                        ||(keyPair.getPrivateKey() == null)
                        || (keyPair.getPrivateKey().length == 0))
                    result.onError("0X00870000");
                else{
                    final byte[] final_random_to_be_in_PKCS7 = keyPair.getPrivateKey();
                    final String public_key = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());
                    Sm2Verifier verifier = null;
                    try {

                        verifier = new Sm2Verifier(null, publicKeyList, null, hashAlg, new Date(), false);

                        verifier.update(message);
                        Sm2PublicKey publicKey_ = (Sm2PublicKey)smcert.getPublicKey();
                        byte[] xy = publicKey_.toRawBytes();

                        BusinessModelSM2impl businessModelSM2 = new BusinessModelSM2impl(context, appId, appSecret);
                        para_signature_data = businessModelSM2.SM3DataWithPublicKey(xy, message);

                    }catch (Exception ignored){}
                    if ((verifier != null) && (para_signature_data != null)&&(para_signature_data.length!=0)) {

                        String alias = sm3Base64Concat(exponent, userName);
                        final String exponent_enc = makeKeyTag(exponent, userName);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                            result.onError("0X00880000");
                            return;
                        }

                        final Sm2Verifier signer = verifier;
                        final SocketRequestSender srs = new SocketRequestSender(context);
                        SocketResponseListener sigr = new SocketResponseListener() {
                            @Override
                            public void onRawData(Object obj) {

                                String intermediateVal_R_b64 = readRandomWithoutId(userName, exponent_enc);
                                byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(intermediateVal_R_b64);

                                if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(intermediateVal_R_b64)
                                        || (intermediateVal_R == null)
                                        || (intermediateVal_R.length == 0) ) {
                                    sendBaseResult(101, "0X00310000");return;}

                                SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) obj).Data.responseInfo;
                                String para_r_b64 = responseInfo.r;
                                String para_s2_b64 = responseInfo.s2;
                                String para_s3_b64 = responseInfo.s3;

                                if ( (para_r_b64   == null)
                                        ||  (para_s2_b64 == null)
                                        ||  (para_s3_b64 == null)
                                        || (   para_r_b64  .isEmpty())
                                        ||  ( para_s2_b64.isEmpty())
                                        ||  (para_s3_b64 .isEmpty()) )
                                {sendBaseResult(101, "0X00210000"); return;}

                                byte[] para_r  = BusinessLocalPublicUtils.base64decode(para_r_b64);
                                byte[] para_s2 = BusinessLocalPublicUtils.base64decode(para_s2_b64);
                                byte[] para_s3 = BusinessLocalPublicUtils.base64decode(para_s3_b64);

                                if ( (para_r == null) || (para_r.length == 0)
                                        ||  (para_s2 == null) || (para_s2.length == 0)
                                        ||  (para_s3 == null) || (para_s3.length == 0))
                                {sendBaseResult(101, "0X00400000"); return;}

                                byte[] signature_data = new byte[0];

                                byte[] final_signature_data = combineSignature(intermediateVal_R, final_random_to_be_in_PKCS7,
                                        para_r, para_s2, para_s3);
                                if (final_signature_data == null || final_signature_data.length == 0)
                                {sendBaseResult(101, "0X00850000"); return;}

                                try {
                                    Sm2SignatureStructure r_s = Sm2SignatureStructure.fromRaw(final_signature_data);
                                    signature_data = r_s.encode();

                                    signature_data = signer.wrapSignature(signature_data);

                                } catch (Exception e) {
                                    sendBaseResult(101, "0X008b0000");
                                    return;
                                }

                                if (signature_data == null || signature_data.length == 0)
                                {sendBaseResult(101, "0X008b0000"); return;}

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(signature_data));

                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendBaseResult(101, socketResponseData.result);
                            }
                        };


                    String para_hashVal = BusinessLocalPublicUtils.base64encode(para_signature_data);
                    SocketRequestSender request = srs;
                    request.signSm2(appId, deviceId, appSecret, userName, para_hashVal, alias, public_key, BusinessLocalPublicUtils.getId(context, userName), (Object) sigr);


                    setBaseListener(result);
                    }else   result.onError("0X008a0000");
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

}
