/*
 * Sends certificate generate, update and revoke requests through CertRequestSender and hands each
 * outcome back to the caller's listener. Each of these operations first checks that the request
 * and listener have the expected concrete types, then builds a fresh ResponseHandler for that call
 * and passes an anonymous SocketDataListener to the sender. That listener turns a parsed response
 * form with non-null Data into a SUCCESS message, and turns an empty form or a socket-level reply
 * into an ERROR message carrying a CertResponse. The handler delivers the message on its looper
 * thread and calls onReqSuccess or onReqError, but only while the context is still reachable.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.GenerateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.UpdateCertsRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.bxca.listener.IBXCACertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.request.CertRequestSender;

/********************************************************
 * BXCA证书业务请求管理器
 ********************************************************/
public class IBXCACertRequestModelImpl implements ICertRequestModel {

    /**
     * 内容上下文
     */
    private final Context context;

    /**
     * Keeps the context for the life of this object; each request passes it to a new
     * CertRequestSender and to its handler, which holds it only weakly.
     */
    public IBXCACertRequestModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void generateCert(BaseMSInfo baseMSInfo, BaseRequestData request, final ICertBaseListener listener) {
        try {
            // The type checks run before any handler or sender is created, so a wrong request or
            // listener type fails synchronously with an exception and no callback is ever made.
            if (!(request instanceof GenerateCertRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            if (!(listener instanceof IBXCACertBaseListener)) {
                throw new Exception("Please enter the correct request listener.");
            }
            // A new handler per call binds only this call's listener, so concurrent requests with
            // different listeners share no state.
            final ResponseHandler handler = attachListener((IBXCACertBaseListener) listener);
            new CertRequestSender(context).generateCert(baseMSInfo, request, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    if (object != null) {
                        // The sender is given BXCACertResponseForm.class, so a non-null object is
                        // expected to be that type; any other type would throw ClassCastException
                        // inside this callback.
                        BXCACertResponseForm certResponseForm = (BXCACertResponseForm) object;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // Only the response certificate taken from Data is forwarded, and
                            // ResponseHandler casts it to BXCACertResponseData before calling
                            // onReqSuccess.
                            postResult(handler, ResponseHandler.SUCCESS, certResponseForm.Data.getResponseCert());
                            return;
                        }
                    }
                    // Reached when the sender reports no object or a form whose Data is null; the
                    // listener then receives an error with this fixed result code and no message.
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    // Socket-level replies are always treated as failures here, copying the
                    // server's result and msg into the CertResponse passed to onReqError.
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }
            }, BXCACertResponseForm.class);
        } catch (Throwable e) {
            // Rethrows the original throwable unwrapped, including the checked Exception thrown
            // above, so callers see its type and message directly.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void generateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void reissueCert(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void updateCert(BaseMSInfo baseMSInfo, BaseRequestData request, final ICertBaseListener listener) {
        try {
            // Same flow as generateCert, differing only in the expected request type and the
            // sender method invoked.
            if (!(request instanceof UpdateCertsRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            if (!(listener instanceof IBXCACertBaseListener)) {
                throw new Exception("Please enter the correct request listener.");
            }
            final ResponseHandler handler = attachListener((IBXCACertBaseListener) listener);
            new CertRequestSender(context).updateCert(baseMSInfo, request, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    if (object != null) {
                        BXCACertResponseForm certResponseForm = (BXCACertResponseForm) object;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            postResult(handler, ResponseHandler.SUCCESS, certResponseForm.Data.getResponseCert());
                            return;
                        }
                    }
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }
            }, BXCACertResponseForm.class);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void updateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void changeCertUserInfo(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void revokeCert(BaseMSInfo baseMSInfo, BaseRequestData request, final ICertBaseListener listener) {
        try {
            // Only the request type check and the sender call differ from generateCert; the
            // response handling is identical.
            if (!(request instanceof RevokeCertRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            if (!(listener instanceof IBXCACertBaseListener)) {
                throw new Exception("Please enter the correct request listener.");
            }
            final ResponseHandler handler = attachListener((IBXCACertBaseListener) listener);
            new CertRequestSender(context).revokeCert(baseMSInfo, request, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    if (object != null) {
                        BXCACertResponseForm certResponseForm = (BXCACertResponseForm) object;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            postResult(handler, ResponseHandler.SUCCESS, certResponseForm.Data.getResponseCert());
                            return;
                        }
                    }
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(socketResponseData.result);
                    certResponse.setMsg(socketResponseData.msg);
                    postResult(handler, ResponseHandler.ERROR, certResponse);
                }
            }, BXCACertResponseForm.class);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void freezeCert(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void thawCert(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void delayCert(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void doOtherThings(BaseMSInfo baseMSInfo, BaseRequestData request, ICertBaseListener listener) {
        try {
            throw new Exception("Not implemented.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 将异常原样抛出给调用方，不需在方法签名中声明
     *
     * @param thrown 异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler accepts throwing any
        // Throwable without a throws clause; the cast is erased and the original object
        // propagates. The return type only lets callers write throw sneakyThrow(e), since the
        // method never returns normally.
        throw (T) thrown;
    }

    /***
     *  向Handler发送响应消息
     * @param handler 本次请求的Handler
     * @param what 类型
     * @param object 对象
     */
    private void postResult(ResponseHandler handler, int what, Object object) {
        // A null handler drops the result without notice. The message is queued, so the listener
        // runs later on the handler's looper thread and never inside this call.
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    /**
     * 监听器注册到Handler
     *
     * @param listener 监听器
     * @return 本次请求的Handler
     */
    private ResponseHandler attachListener(IBXCACertBaseListener listener) {
        // ResponseHandler uses Handler's no-argument constructor, so this must run on a thread
        // that has a Looper; that thread is where the listener is later called.
        return new ResponseHandler(context, listener);
    }

    /**
     * Delivers one request's outcome to its listener; SUCCESS and ERROR are private message codes
     * shared only by postResult and handleMessage.
     */
    private static class ResponseHandler extends Handler {

        /**
         * 响应的成功标识
         */
        private static final int SUCCESS = 190;

        /**
         * 响应的失败标识
         */
        private static final int ERROR = 191;

        /**
         * 上下文的弱引用
         */
        private final WeakReference<Context> contextRef;

        /**
         * 监听器
         */
        private final IBXCACertBaseListener listener;

        /***
         *  构造函数
         *  @param context 上下文
         */
        ResponseHandler(Context context, IBXCACertBaseListener listener) {
            // The context is held weakly so a queued message doesn't keep it alive; once it is
            // collected, handleMessage ignores every message and the listener is never called.
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // 获取上下文
            Object object = contextRef.get();

            if (object != null) {
                switch (msg.what) {
                    case SUCCESS:
                        // A payload that is not BXCACertResponseData fails the cast, the exception
                        // is swallowed and response stays null, so the listener gets the
                        // conversion error below instead; a null obj takes the same path.
                        BXCACertResponseData response = null;
                        try {
                            response = (BXCACertResponseData) msg.obj;
                        } catch (Exception e) {

                        }
                        if (response != null) {
                            listener.onReqSuccess(response);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(certResponse);
                        }
                        break;
                    case ERROR:
                        // ERROR messages from this class always carry a CertResponse built in
                        // onRawData or onSocketData, so this cast matches what postResult sent.
                        listener.onReqError((CertResponse) msg.obj);
                        break;
                    // Any other message code is ignored, so the listener isn't called for it.
                    default:
                        break;
                }
            }
        }
    }

}
