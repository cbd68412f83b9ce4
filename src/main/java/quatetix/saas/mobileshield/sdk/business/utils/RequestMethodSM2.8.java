package quatetix.saas.mobileshield.sdk.business.utils;
import a.c.a.g0;
import a.c.a.h;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.w0;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public class RequestMethodSM2 {
    private BaseHandler handler = null;
    Context context;

    private static class ResultHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final SdkErrorListener listener;

        ResultHandler(Context context, SdkErrorListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        listener.onErrorCode(msg.arg1, (String)msg.obj);
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String)msg.obj);
                        break;
                    default:
                }
            }
        }
    }

    public void decrypt(String appId,String serial,String pin,String userId,String accountType,byte[] in,
            final BaseListener listener)
        {
            try{
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||listener==null||in==null||in.length==0){
                    throw new Exception("parameterIsEmptyOrNull");
                }
                if(in.length<97){
                    throw new Exception("data with SM2decrypt can be 97 or longer");
                }

                final String accountName=accountType;
                final String finalUserId=userId;

                String hash = sm3Base64Concat(accountType, userId);
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)){
                    listener.onError("0X00880000");
                    return;
                }
                byte[] beforeDecrypt=Arrays.copyOf(in,64);
                byte[] afterCombine=in;

                final byte[] finalCombine=afterCombine;

                final String flag = BusinessLocalPublicUtils.base64encode(beforeDecrypt);

                SocketRequestSender sender=new SocketRequestSender(context);
                sender.decryptSm2Server(appId,serial,pin,userId,hash, flag,
                        BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                        sendBaseResult(101,errorExt.result);
                        return;
                    }

                    @Override
                    public void onRawData(Object data) {
                        String skvfirst = ((SocketResponseSM2Form) data).Data.responseInfo.firstCipher;
                        if(skvfirst==null||skvfirst.isEmpty()){
                            sendBaseResult(101,"0X00830000");
                            return;
                        }
                        byte[] firstData = BusinessLocalPublicUtils.base64decode(skvfirst);
                        if(firstData==null||firstData.length==0){
                            sendBaseResult(101,"0X00400000");
                            return;
                        }
                        String finalKeyTag=makeKeyTag(accountName,finalUserId);
                        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(finalKeyTag)){
                            sendBaseResult(101,"0X00880000");
                            return;
                        }

                        /*get random with other data*/
                        String keyskv = readRandomWithoutId(finalUserId,finalKeyTag);
                        if(keyskv.isEmpty()){
                            sendBaseResult(101,"0X00310000");
                            return;
                        }
                        byte[] key=BusinessLocalPublicUtils.base64decode(keyskv);

                        /*step deceypt */
                        byte[] decrypt = stepDecrypt(key,firstData);

                        if(decrypt==null||decrypt.length!=64){
                            sendBaseResult(101,"0X00820000");
                            return ;
                        }
                        byte[] finalDecrypt = decrypt;

                        byte[] okkcombine = combineDecrypt(finalDecrypt,finalCombine);
                        if(okkcombine==null||okkcombine.length==0){
                            sendBaseResult(101,"0X00840000");
                            return;
                        }
                        byte[] finalOkkcombine = okkcombine;
                        sendBaseResult(100,BusinessLocalPublicUtils.base64encode(finalOkkcombine));
                    }
                });
                setBaseListener(listener);
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        }

    public native byte[] combineDecrypt(byte[] dataExt, byte[] inputData);

    public void verify2(String appId, String pin, String serial, String uid, String userId,String accountType,BaseListener listener)
    {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountType)||listener==null){
                throw new Exception("parameterIsEmptyOrNull");
            }

            byte[] random_ecc = businessRequestData();
            if(random_ecc==null||random_ecc.length==0){
                listener.onError("0X00860000");
                return;
            }
            EccKeyPair keyPair=null;
            try {
                keyPair = new EccKeyPair(random_ecc);
            }catch (Exception ignored) {}
            if(keyPair == null||keyPair.getPrivateKey()==null||keyPair.getPrivateKey().length==0||
                    keyPair.toEccPoint().toBytes()==null||keyPair.toEccPoint().toBytes().length==0){
                listener.onError("0X00860000");
                return;
            }

            final String priam=BusinessLocalPublicUtils.base64encode(keyPair.getPrivateKey());
            final String users_publicK= BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());

            String flag= BusinessLocalPublicUtils.getId(context,userId);
            String hash = sm3Base64Concat(accountType,userId);
            final String keyTag=makeKeyTag(accountType,userId);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }
            /*send sm2 save to server*/
            SocketRequestSender sender=new SocketRequestSender(context);
            sender.registSm2(appId, pin, serial, uid, userId, hash, users_publicK,
                    flag,(Object) new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                    sendBaseResult(101,errorExt.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    String payload=((SocketResponseSM2Form) data).Data.responseInfo.p;
                    if((payload==null||payload.isEmpty())){
                        sendBaseResult(101,"0X00200000");
                        return ;
                    }
                    if(savePublicKeyAndRandom(userId,keyTag,priam,flag,payload)){
                        sendBaseResult(100,payload);
                    }else{
                        sendBaseResult(101,"0X00300000");
                    }
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void requestKey(String appId,String serial,String pin,String userId,String accountType,
        final BaseListener listener)
    {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountType)||listener==null){
                throw new Exception("parameterIsEmptyOrNull");
            }
            String hash = sm3Base64Concat(accountType, userId);
            final String keyTag=makeKeyTag(accountType,userId);
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }
            SocketRequestSender sender=new SocketRequestSender(context);
            sender.checkSm2Pin(appId,serial,pin,userId,hash, BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                    sendBaseResult(101,errorExt.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    /*get random with other data*/
                    String keyskv = readRandomWithoutId(userId,keyTag);
                    byte[] key=BusinessLocalPublicUtils.base64decode(keyskv);
                    if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyskv)||key==null||key.length==0){
                        sendBaseResult(101,"0X00310000");
                        return;
                    }
                    sendBaseResult(100,"");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void decryptEnvelope2(String appId, String pin, String serial, String userId, String accountType,
            byte[] envelope, int suite, int mode, byte[] param, final BaseListener listener) throws IOException {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||listener==null||envelope ==null||envelope.length==0){
                throw new Exception("parameterIsEmptyOrNull");
            }
            final String finalUserId=userId;
            l envelopeSequence = (l) new a.c.a.e(envelope).o();
            l recipient = (l) envelopeSequence.a(1);
            g0 encryptedContent = (g0) envelopeSequence.a(3);
            byte[] encrypt = encryptedContent.g();
            if(encrypt==null||encrypt.length==0){
                throw new Exception("parse digital envelope error.");
            }
            r0 r = (r0) recipient.a(0);
            r0 s = (r0) recipient.a(1);
            h ephemeralPK_x = (w0) recipient.a(2);
            h ephemeralPK_y = (w0) recipient.a(3);

            // r, s and the two point parts laid out back to back as the cipher input
            byte[] in = new byte[ephemeralPK_y.g().length + 96];
            System.arraycopy(a.d.a.c.e.a(r.h()), 0, in, 0, 32);
            System.arraycopy(a.d.a.c.e.a(s.h()), 0, in, 32, 32);
            System.arraycopy(ephemeralPK_x.g(), 0, in, 64, 32);
            System.arraycopy(ephemeralPK_y.g(), 0, in, 96, ephemeralPK_y.g().length);

            final byte[] fin = in;
            final byte[] beforeDecrypt = Arrays.copyOf(in, 64);

            String hash = sm3Base64Concat(accountType, userId);
            final String finalAccountType = accountType;
            final int finalSuite = suite;
            final int finalMode = mode;
            final byte[] finalIv = param;

            SocketRequestSender sender = new SocketRequestSender(context);
            sender.decryptSm2Server(appId, pin, serial, userId, hash, BusinessLocalPublicUtils.base64encode(beforeDecrypt),
                    BusinessLocalPublicUtils.getId(context, userId), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData sockErrorBean) {
                    sendBaseResult(101, sockErrorBean.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    String skvfirst = ((SocketResponseSM2Form) data).Data.responseInfo.firstCipher;
                    if (skvfirst == null || skvfirst.isEmpty()) {
                        sendBaseResult(101, "0X00830000");
                        return;
                    }
                    byte[] firstData = BusinessLocalPublicUtils.base64decode(skvfirst);
                    if (firstData == null || firstData.length == 0) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }
                    final String keyTag = makeKeyTag(finalAccountType, finalUserId);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                        sendBaseResult(101, "0X00880000");
                        return;
                    }
                    /*get random with other data*/
                    String keyskv = readRandomWithoutId(finalUserId, keyTag);
                    if (keyskv.isEmpty()) {
                        sendBaseResult(101, "0X00310000");
                        return;
                    }
                    byte[] key = BusinessLocalPublicUtils.base64decode(keyskv);
                    /*step deceypt */
                    byte[] decrypt = stepDecrypt(key, firstData);

                    if (decrypt == null || decrypt.length == 0) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }
                    byte[] okkcombine = combineDecrypt(decrypt, fin);
                    if (okkcombine == null || okkcombine.length == 0) {
                        sendBaseResult(101, "0X00840000");
                        return;
                    }

                    if(finalMode != 0x30 && finalMode != 0x31){
                        sendBaseResult(101, "0X00a30000");
                        return ;
                    }
                    if(finalSuite != 0x40 && finalSuite != 0x41){
                        sendBaseResult(101, "0X00a20000");
                        return ;
                    }

                    byte[] unWrapped = null;
                    if (finalSuite == 0x40) {
                        if (finalMode == 0x30) {
                            try {
                                unWrapped = CryptoUtils.aesEcbDecrypt(encrypt, okkcombine, 32);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                        if (finalMode == 0x31) {
                            try {
                                unWrapped = CryptoUtils.aesCbcDecrypt(encrypt, okkcombine, finalIv,32);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                    }
                    if (finalSuite == 0x41) {
                        if(finalMode == 0x30) {
                            try {
                                unWrapped = CryptoUtils.sm4EcbDecrypt(encrypt, okkcombine);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                        if(finalMode == 0x31) {
                            try {
                                unWrapped = CryptoUtils.sm4CbcDecrypt(encrypt, okkcombine, finalIv);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                    }

                    if (unWrapped == null || unWrapped.length == 0) {
                        sendBaseResult(101, "0X00a10000");
                        return;
                    }
                    if (unWrapped.length == 32) {
                        String finalUnwrapData = BusinessLocalPublicUtils.base64encode(unWrapped);
                        sendBaseResult(100, finalUnwrapData);
                        return;
                    }
                    if (unWrapped.length == 33 && unWrapped[0] == 0x00) {
                        byte[] unwrap = new byte[32];
                        System.arraycopy(unWrapped, 1, unwrap, 0, 32);
                        String finalUnwrapData1 = BusinessLocalPublicUtils.base64encode(unwrap);
                        sendBaseResult(100, finalUnwrapData1);
                        return;
                    }

                    // a longer result is DER data that holds the key as an integer
                    if (unWrapped.length > 140) {
                        l seq = null;
                        try {
                            byte[] mpipData = ((w0) ((l) new a.c.a.e(unWrapped).o()).a(2)).g();
                            seq = (l) new a.c.a.e(mpipData).o();
                        } catch (Exception e) {
                            seq = null;
                        }
                        if (seq != null) {
                            try {
                                unWrapped = ((r0) seq.a(1)).h().toByteArray();
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                            if (unWrapped != null && unWrapped.length == 32) {
                                String finalUnwrapData = BusinessLocalPublicUtils.base64encode(unWrapped);
                                sendBaseResult(100, finalUnwrapData);
                                return;
                            }
                            if (unWrapped != null && unWrapped.length == 33 && unWrapped[0] == 0x00) {
                                byte[] unwrap = new byte[32];
                                System.arraycopy(unWrapped, 1, unwrap, 0, 32);
                                String finalUnwrapData1 = BusinessLocalPublicUtils.base64encode(unwrap);
                                sendBaseResult(100, finalUnwrapData1);
                                return;
                            }
                        }
                    }
                    sendBaseResult(101, "0X00B10000");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }


    public void decryptEnvelopeAndSend(String appId, String pin, String serial, String uid,  String accountType,
            byte[] envelope, final BaseListener listener) throws IOException {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(uid)||listener==null||envelope==null||envelope.length==0){
                throw new Exception("parameterIsEmptyOrNull");
            }
            final String accountName = accountType;
            final String dataUid = uid;

            l envelopeSequence = (l) new a.c.a.e(envelope).o();
            l recipient = (l) envelopeSequence.a(1);
            g0 encryptedContent = (g0) envelopeSequence.a(3);
            byte[] encrypt = encryptedContent.g();
            if(encrypt==null||encrypt.length==0){
                throw new Exception("parse digital envelope error.");
            }
            r0 r = (r0) recipient.a(0);
            r0 s = (r0) recipient.a(1);
            h ephemeralPK_x = (w0) recipient.a(2);
            h ephemeralPK_y = (w0) recipient.a(3);

            // r, s and the two point parts laid out back to back as the cipher input
            byte[] in = new byte[ephemeralPK_y.g().length + 96];

            System.arraycopy(a.d.a.c.e.a(r.h()), 0, in, 0, 32);
            System.arraycopy(a.d.a.c.e.a(s.h()), 0, in, 32, 32);
            System.arraycopy(ephemeralPK_x.g(), 0, in, 64, 32);
            System.arraycopy(ephemeralPK_y.g(), 0, in, 96, ephemeralPK_y.g().length);

            String hash = sm3Base64Concat(accountName, uid);
            final String keyTag = makeKeyTag(accountName,uid);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }

            String key = readRandomWithoutId(dataUid,keyTag);

            if(key.isEmpty()){
                listener.onError("0X00310000");
                return;
            }
            byte[] overData = clientDecrypt(BusinessLocalPublicUtils.base64decode(key),in);
            if(overData==null||overData.length==0){
                listener.onError("0X00820000");
                return;
            }

            final String second=BusinessLocalPublicUtils.base64encode(overData);

            SocketRequestSender sender = new SocketRequestSender(context);
            sender.decryptSm2Gld(appId, pin, serial,uid, hash, BusinessLocalPublicUtils.base64encode(in),second,
                    BusinessLocalPublicUtils.getId(context, uid), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData sockErrorBean) {
                    sendBaseResult(101, sockErrorBean.result);
                     return;
                }

                @Override
                public void onRawData(Object data) {
                    sendBaseResult(100, "");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }
}
