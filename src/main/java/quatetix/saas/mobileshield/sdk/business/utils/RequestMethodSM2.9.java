package quatetix.saas.mobileshield.sdk.business.utils;
import a.c.a.g0;
import a.c.a.h;
import a.c.a.l;
import a.c.a.r0;
import a.c.a.w0;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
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

    private BaseHandler handler = null;

    Context context;

    public void requestEncKey(final String svr_ip, final String svr_port, final String app_id, final String userid, final String pin, final String key_pair_id, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(svr_ip) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_pair_id) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            final String pin_hash = sm3Base64Concat(pin, userid);

            new SocketRequestSender(context).requestEncKey(svr_ip, svr_port, app_id, userid, pin_hash, key_pair_id, BusinessLocalPublicUtils.getId(context, userid), new SocketDataListener() {
                @Override
                public void onRawData(Object raw) {
                    sendBaseResult(100, "");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                    sendBaseResult(101, raw.result);
                }
            });

            setBaseListener(baseListener);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }




    public void decryptEnvelopeAndSend2(final String svr_ip, final String svr_port, final String app_id, final String userid, final String pin, final byte[] digitalEnvelope, final BaseListener baseListener) throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(svr_ip) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userid) || baseListener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // parse

            a.c.a.e bis = new a.c.a.e( digitalEnvelope);
            l p7 = (l) bis.o();
            l postsigndata = (l) p7.a(1);
            byte[] signer = ((g0)p7.a(3)).g();

            if (signer == null || signer.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            r0 r = (r0) postsigndata.a(0);
            r0 s = (r0) postsigndata.a(1);
            h X = (w0) postsigndata.a(2);
            h C2 = (w0) postsigndata.a(3);

            // 按 r、s、X、C2 的顺序拼接待解密数据
            byte[] post_digital_env   = new byte[C2.g().length + 96];
            System.arraycopy(a.d.a.c.e.a(r.h()), 0, post_digital_env, 0, 32);
            System.arraycopy(a.d.a.c.e.a(s.h()), 0, post_digital_env, 32, 32);
            System.arraycopy(X.g(), 0, post_digital_env, 64, 32);
            System.arraycopy(C2.g(), 0, post_digital_env, 96, C2.g().length);

            byte[] private_key_blob ;
            byte[] plaintext ;
            String private_key_blob_raw;

            String pin_hash = sm3Base64Concat(pin, userid);
            String key_tag = makeKeyTag(pin, userid);
            String result_code;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_hash) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_tag)) {

                result_code = "0X00880000";
            } else {
                private_key_blob_raw = readRandomWithoutId(userid, key_tag);
                if (private_key_blob_raw.isEmpty()) {
                    result_code = "0X00310000";
                } else {
                    private_key_blob = BusinessLocalPublicUtils.base64decode(private_key_blob_raw);
                    plaintext = clientDecrypt(private_key_blob, post_digital_env);
                    if (plaintext == null || plaintext.length == 0) {
                        result_code = "0X00820000";
                    } else {
                        String plaintext_raw = BusinessLocalPublicUtils.base64encode(plaintext);
                        new SocketRequestSender(context).sendDecryptedEnvelope(svr_ip, svr_port, app_id, userid, pin_hash,  BusinessLocalPublicUtils.base64encode(post_digital_env), plaintext_raw, BusinessLocalPublicUtils.getId(context, userid), new SocketDataListener() {
                            @Override
                            public void onRawData(Object raw) {
                                sendBaseResult(100, "");
                            }
                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                                sendBaseResult(101, raw.result);
                            }
                        });

                        setBaseListener(baseListener);
                        return;
                    }
                }
            }
            baseListener.onError(result_code);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    public void queryCert(final String svr_ip, final String svr_port, final String app_id, final String userid, final String pin, final String key_pair_id, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(svr_ip) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String pin_hash = sm3Base64Concat(pin, userid);

            new SocketRequestSender(context).queryCert(svr_ip, svr_port, app_id, userid, pin_hash, BusinessLocalPublicUtils.getId(context, userid), key_pair_id, new SocketDataListener() {
                @Override
                public void onRawData(Object raw) {
                    String cert = ((SocketResponseSM2Form) raw).Data.responseInfo.cert;
                    if (cert != null && !cert.isEmpty()) {
                        sendBaseResult(100, cert);
                    } else {
                        sendBaseResult(101, "0X00110000");
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                    sendBaseResult(101, raw.result);
                }
            });

            setBaseListener(baseListener);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    public void requestCert(final String svr_ip, final String svr_port, final String app_id, final String userid, final String pin, final byte[] certId, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(svr_ip) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null || certId == null || certId.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (certId.length != 32) {
                throw new Exception("wrong plaintext length: " + certId.length);
            }

            final String certId_raw = BusinessLocalPublicUtils.base64encode(certId);
            byte[] ran_raw;

            ran_raw = businessRequestData();
            String result_code;
            if (ran_raw != null && ran_raw.length != 0) {
                EccKeyPair key = null;
                try {
                    key = new EccKeyPair(ran_raw);
                } catch (Exception ignored) {

                }

                if (key != null && key.toEccPoint().toBytes() != null && key.toEccPoint().toBytes().length != 0 && key.getPrivateKey() != null && key.getPrivateKey().length != 0) {
                    final byte[] private_key = key.getPrivateKey();
                    String public_key_raw;
                    byte[] temp_byte;
                    temp_byte = key.toEccPoint().toBytes();
                    public_key_raw = BusinessLocalPublicUtils.base64encode(temp_byte);

                    String pin_hash = sm3Base64Concat(pin, userid);
                    final String key_tag = makeKeyTag(pin, userid);
                    if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_hash) && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_tag)) {

                        new SocketRequestSender(context).requestCert(svr_ip, svr_port, app_id, userid, certId_raw, pin_hash, public_key_raw, BusinessLocalPublicUtils.getId(context, userid), (Object) new SocketDataListener() {
                            @Override
                            public void onRawData(Object raw) {
                                String ran_base64 = readRandomWithoutId(userid, key_tag);
                                byte[] ran = BusinessLocalPublicUtils.base64decode(ran_base64);
                                String result_code;
                                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(ran_base64) || ran == null || ran.length == 0) {
                                    result_code = "0X00310000";

                                } else {
                                    SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) raw).Data.responseInfo;
                                    String r = responseInfo.r;
                                    String s2 = responseInfo.s2;
                                    String s3 = responseInfo.s3;
                                    if (r == null || s2 == null || s3 == null || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                        result_code = "0X00210000";
                                    } else {

                                        byte[] r_raw = BusinessLocalPublicUtils.base64decode(r);
                                        byte[] s2_raw = BusinessLocalPublicUtils.base64decode(s2);
                                        byte[] s3_raw = BusinessLocalPublicUtils.base64decode(s3);
                                        if (r_raw == null || r_raw.length == 0 || s2_raw == null || s2_raw.length == 0 || s3_raw == null || s3_raw.length == 0) {
                                            result_code = "0X00400000";
                                        } else {
                                            byte[] cert = combineSignature(ran, private_key, r_raw, s2_raw, s3_raw);
                                            if (cert == null || cert.length == 0) {
                                                result_code = "0X00850000";
                                            } else {
                                                final String cert_raw = BusinessLocalPublicUtils.base64encode(cert);
                                                sendBaseResult(100, cert_raw);
                                                return;
                                            }
                                        }
                                    }
                                }
                                sendBaseResult(101, result_code);

                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                                sendBaseResult(101, raw.result);

                            }
                        });

                        setBaseListener(baseListener);
                        return;
                    }
                    result_code = "0X00880000";
                } else {
                    result_code = "0X00870000";
                }
            } else {
                result_code = "0X00870000";
            }
            baseListener.onError(result_code);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public native byte[] stepDecrypt(byte[] private_key, byte[] digital_env);

    // 将异常原样抛给调用方，不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * 批量加密密钥解密结果回调。
     */
    private class BXBatchEncKeyHandler extends Handler {
        private final WeakReference<Context> ctx;
        private final BXBatchEncKeyDecListener listener;

        BXBatchEncKeyHandler(Context c, BXBatchEncKeyDecListener l) {
            ctx = new WeakReference<>(c);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ctx.get() != null) {
                switch (msg.what) {
                    case 100:
                        listener.onSuccess((List) msg.obj);
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 证书结果回调，转发给certListener。
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> ctx;
        private final BaseCertListener listener;

        CertHandler(Context c, BaseCertListener l) {
            ctx = new WeakReference<>(c);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ctx.get() != null) {
                switch (msg.what) {
                    case 100:
                        listener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 101:
                        listener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 请求结果回调，转发给baseListener。
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> ctx;
        private final BaseListener listener;

        BaseHandler(Context c, BaseListener l) {
            ctx = new WeakReference<>(c);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ctx.get() != null) {
                switch (msg.what) {
                    case 100:
                        listener.onSuccess((String) msg.obj);
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 批量签名结果回调。
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> ctx;
        private final BatchSignListener listener;

        BatchSignHandler(Context c, BatchSignListener l) {
            ctx = new WeakReference<>(c);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ctx.get() != null) {
                switch (msg.what) {
                    case 100:
                        HashMap hm = null;
                        try {
                            hm = (HashMap) msg.obj;
                        } catch (Exception ignored) {

                        }
                        if (hm != null) {
                            listener.onSuccess(hm);
                        } else {
                            listener.onError(0, "0X00440000");
                        }
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 带错误码的结果回调，转发给SdkErrorListener。
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<Context> ctx;
        private final SdkErrorListener listener;

        ResultHandler(Context c, SdkErrorListener l) {
            ctx = new WeakReference<>(c);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            if (ctx.get() != null) {
                switch (msg.what) {
                    case 100:
                        listener.onErrorCode(msg.arg1, (String) msg.obj);
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
