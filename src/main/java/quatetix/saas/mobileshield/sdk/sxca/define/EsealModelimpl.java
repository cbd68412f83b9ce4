/*
 * Wraps a certificate request sender and a string HTTP task so that certificate operations, login
 * and e-seal synchronization report back to caller listeners through Android Handler messages.
 * Each certificate method builds a CertCallbackHandler around the listener and fires one request
 * with an anonymous SocketDataListener. That listener posts a success or error message whose
 * object is a CertResponse, and the handler unpacks it into onReqSuccess or onReqError. The login
 * and eseal methods instead serialize a bean to JSON, merge the constructor's extra headers with
 * their own, and route the HTTP result through LoginReturnHandler. Local data reads and writes are
 * delegated to BusinessLocalPublicUtils with the stored Context.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.request.CertRequestSender;
import quatetix.saas.mobileshield.sdk.network.DirUtil;
import quatetix.saas.mobileshield.sdk.network.StringHttpTask;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/**
 * Every call builds its own handler, sender or HTTP task, so no per-request state is kept on the
 * instance; only the Context, its package name and the extra headers live here.
 */
public class EsealModelimpl implements EsealModel {

    /**
     * These two values go into Message.what; CertCallbackHandler switches on exactly these and
     * ignores any other code.
     */
    private static final int CODE_SUCCESS = 0xBE;
    private static final int CODE_ERROR = 0xBF;
    /**
     * Extra headers from the constructor. Login and eseal copy them into a fresh map before adding
     * their own entries, so this map is never modified here; it may be null, which both methods
     * tolerate.
     */
    private Map<String, String> headers = new HashMap<>();

    private final Context mContext;
    final private String packageName;


    /**
     * The field initializer's empty map is replaced by otherHeaders, so a null argument leaves
     * headers null rather than empty.
     */
    public EsealModelimpl(Context context, Map<String, String> otherHeaders) {
        this.mContext = context;
        this.packageName = DirUtil.getAppPackageName(mContext);
        this.headers = otherHeaders;
    }


    /**
     * A new handler is made per request. Handler's no-argument constructor binds to the calling
     * thread's Looper, so callbacks run on the thread that started the operation, and that thread
     * must have a Looper.
     */
    private CertCallbackHandler attachListener(SXCACertBaseListener listener) {
        return new CertCallbackHandler(mContext, listener);
    }


    /**
     * A null handler makes this a no-op; otherwise the message is queued and delivered later on
     * the handler's thread rather than invoked directly.
     */
    private void sendMessage(CertCallbackHandler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void SXCAGetBusinessData(SXCACertResponseCert bean, ICertBaseListener l) {
        // Unlike the generate, revoke, delay and change methods, the listener is cast without a
        // type check, so a listener of another type throws ClassCastException before any request
        // is sent.
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        // The body is parsed into the class passed as the last argument; onRawData receives the
        // parsed form, while onSocketData is always reported as an error.
        certRequestSender.sendBusinessCode(bean, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                // Both a missing form and a form with no Data count as failure, so the success
                // path always posts a non-null CertResponse.
                if (certResponse != null && certResponse.Data != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    // The error path builds a CertResponse with a fixed result code and no
                    // message, so listeners still get a code when nothing was parsed.
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                // Whatever result code arrives here, it is forwarded as an error; the response's
                // result and msg are copied as-is.
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAGetServerRandom(ICertBaseListener l) {
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        certRequestSender.requestRandom(new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                // Only the form is null-checked here, not its Data. A form without Data posts a
                // success message with a null object; CertCallbackHandler then sees null and calls
                // onReqError with its conversion-error code.
                if (certResponse != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }


    @Override
    @SneakyThrows
    public void SXCAgenerateCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener l) {
        // @SneakyThrows lets these checked Exceptions escape without a throws clause. Validation
        // runs before any handler or request is created, so a rejected argument sends nothing.
        if(!(data instanceof SXCACertRequestData)) throw new Exception("Please enter the correct request parameters.");
        if(!(l instanceof SXCACertBaseListener)) throw new Exception("Please enter the correct request listener.");
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        // msInfo and data are passed to the sender unchanged; the callback handling is the same as
        // in SXCAGetBusinessData.
        certRequestSender.generateCert(msInfo, data, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                if (certResponse != null && certResponse.Data != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }


    @Override
    @SneakyThrows
    public void SXCArevokeCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener l) {
        // Same guard order as SXCAgenerateCert: the request data type is checked first, then the
        // listener type.
        if(!(data instanceof SXCACertRequestData)) throw new Exception("Please enter the correct request parameters.");
        if(!(l instanceof SXCACertBaseListener)) throw new Exception("Please enter the correct request listener.");
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        certRequestSender.revokeCert(msInfo, data, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                if (certResponse != null && certResponse.Data != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    @SneakyThrows
    public void SXCAdelayCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener l) {
        // Same checks as the other certificate operations, so a wrong data type throws even when
        // the listener is also wrong.
        if(!(data instanceof SXCACertRequestData)) throw new Exception("Please enter the correct request parameters.");
        if(!(l instanceof SXCACertBaseListener)) throw new Exception("Please enter the correct request listener.");
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        certRequestSender.delayCert(msInfo, data, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                if (certResponse != null && certResponse.Data != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    @SneakyThrows
    public void SXCAchangeCert(BaseMSInfo msInfo, BaseRequestData data, ICertBaseListener l) {
        if(!(data instanceof SXCACertRequestData)) throw new Exception("Please enter the correct request parameters.");
        if(!(l instanceof SXCACertBaseListener)) throw new Exception("Please enter the correct request listener.");
        final CertCallbackHandler handler = attachListener((SXCACertBaseListener) l);
        CertRequestSender certRequestSender = new CertRequestSender(mContext);
        // This method delegates to changeCertUserInfo on the sender; the response handling matches
        // the other certificate operations.
        certRequestSender.changeCertUserInfo(msInfo, data, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                SXCACertResponseForm certResponse = (SXCACertResponseForm) data;
                CertResponse responseData;
                if (certResponse != null && certResponse.Data != null) {
                    responseData = certResponse.Data;
                    sendMessage(handler, CODE_SUCCESS, responseData);
                } else {
                    responseData = new CertResponse();
                    responseData.setResult("0x00b20000");
                    sendMessage(handler, CODE_ERROR, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData response) {
                CertResponse certResponseData = new CertResponse();
                certResponseData.setResult(response.result);
                certResponseData.setMsg(response.msg);
                sendMessage(handler, CODE_ERROR, certResponseData);
            }
        }, SXCACertResponseForm.class);
    }


    @Override
    @SneakyThrows
    public void login(String url,LoginInfo info,LoginReturnListener listener){
        // A blank url is rejected before any header or JSON work; what counts as blank is decided
        // by DirUtil.isBlank.
        if (DirUtil.isBlank(url)) {
            throw new Exception("urlIsEmptyOrNull");
        }
        // A per-call copy keeps Content-Type out of the shared headers map. Because put runs after
        // putAll, this call's Content-Type overrides any Content-Type supplied through
        // otherHeaders.
        Map<String, String> headers = new HashMap<String, String>();
        if (this.headers != null) headers.putAll(this.headers);
        headers.put("Content-Type", "application/json");
        String formContent = new GsonBuilder().disableHtmlEscaping().create().toJson(info);
        // The task posts the JSON body to url and delivers its outcome as a Message to a new
        // LoginReturnHandler bound to the calling thread.
        new StringHttpTask(mContext, "post", SecretKeyReturnDataBean.class).setUrl(url).setHeaders(headers).setBody(formContent).setHandler(new LoginReturnHandler(mContext,listener)).setHeaders(headers).start();
    }
    /**
     * Static, so it holds no reference to the outer model; the Context is held weakly and the
     * listener strongly.
     */
    public static class LoginReturnHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final LoginReturnListener listener;

        public LoginReturnHandler(Context context,LoginReturnListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been garbage-collected, the message is dropped and the listener
            // is never called.
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    // Code 100 is treated as success carrying a String. A null or non-String
                    // object ends up as onError with a fixed code instead of onSuccess.
                    case 100:
                        String responseData = null;
                        // A ClassCastException from a non-String object is swallowed here, leaving
                        // responseData null so the fixed error code is reported.
                        try {
                            responseData = (String) msg.obj;
                        } catch (Exception e) {
                        }
                        if (responseData != null) {
                            listener.onSuccess(responseData);
                        } else {
                            listener.onError("0X00520000");
                        }
                        break;
                    // Code 102 passes msg.obj as the error text; any other code falls through to
                    // default and the listener is not called.
                    case 102:
                        listener.onError((String)msg.obj);
                        break;
                    default:
                        break;
                }

            }
        }
    }
    @Override
    @SneakyThrows
    public void eseal(String url,SynchroInfo info,String token, String extraData, LoginReturnListener listener){
        // The token is checked before the url, so when both are blank the token exception is the
        // one thrown.
        if (DirUtil.isBlank(token)) {
            throw new Exception("tokenIsEmptyOrNull");
        }
        if (DirUtil.isBlank(url)) {
            throw new Exception("urlIsEmptyOrNull");
        }

        Map<String, String> headers = new HashMap<String, String>();
        if (this.headers != null) headers.putAll(this.headers);
        headers.put("Content-Type", "application/json");
        // Same header merge as login plus the token header; both entries override same-named keys
        // from the constructor's map.
        headers.put("X-AUTH-TOKEN", token);
        String formContent = new GsonBuilder().disableHtmlEscaping().create().toJson(info);
        // The result is handled by LoginReturnHandler exactly as for login, so the same success
        // and error codes apply.
        new StringHttpTask(mContext, "post", SecretKeyReturnDataBean.class).setUrl(url).setHeaders(headers).setBody(formContent).setHandler(new LoginReturnHandler(mContext,listener)).setHeaders(headers).start();
    }
    @Override
    public String readYMDATA(String key,String path){
        // The value is looked up under key concatenated with path, e.g. key "user" and path "/a"
        // reads entry "user/a". A null map gives null, and a non-String value would throw
        // ClassCastException.
        Map<?, ?> result = BusinessLocalPublicUtils.readYMDATA(mContext,key,path);
        return result == null ? null : (String) result.get(key+path);
    }
    @Override
    public boolean saveYMDATA(String key,String path,String data){
        // The util's parameter order differs from this method's: data comes before path.
        return BusinessLocalPublicUtils.saveYMDATA(mContext,key,data,path);
    }
    /**
     * Static so that queued messages hold no reference to the model; the Context is held weakly
     * and the listener strongly.
     */
    private static class CertCallbackHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final SXCACertBaseListener listener;

        CertCallbackHandler(Context context, SXCACertBaseListener l) {
            contextRef = new WeakReference<>(context);
            listener = l;
        }

        @Override
        public void handleMessage(Message msg) {
            // Same weak-reference guard as LoginReturnHandler: a collected Context means neither
            // onReqSuccess nor onReqError is called.
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    case CODE_SUCCESS:
                        SXCACertResponseStr responseData = null;
                        try {
                            // Success messages from this class carry a CertResponse. If that
                            // object is not an SXCACertResponseStr, the cast fails, the exception
                            // is swallowed and the conversion-error branch runs.
                            responseData = (SXCACertResponseStr) msg.obj;
                        } catch (Exception e) {
                        }
                        if (responseData != null) {
                            listener.onReqSuccess(responseData);
                        } else {
                            // A synthetic error with a fixed result code and message, so the
                            // listener is told the conversion failed rather than hearing nothing.
                            CertResponse dataResponse = new CertResponse();
                            dataResponse.setResult("0x00b10000");
                            dataResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(dataResponse);
                        }
                        break;

                    case CODE_ERROR:
                        // Every error message posted by this class carries a CertResponse, so this
                        // cast holds for them; a null object is passed through to onReqError as
                        // null.
                        CertResponse errorResponse = (CertResponse) msg.obj;
                        listener.onReqError(errorResponse);
                        break;
                }

            }
        }
    }
}
