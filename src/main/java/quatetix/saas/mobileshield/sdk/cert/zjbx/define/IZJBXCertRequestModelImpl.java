/*
 * Android certificate-request model: each supported operation checks that the request bean and
 * listener are the expected ZJBX types, sends the request through CertRequestSender, and turns the
 * asynchronous reply into a listener callback. The delay, other, generate, revoke and update
 * operations each build a fresh ResultHandler bound to the caller's listener. They then give the
 * sender a SocketDataListener whose two callbacks post either a GET_CERT_SUCCESS or a
 * GET_CERT_FAILED message to that handler. ResultHandler runs on the looper of the thread that
 * started the operation, keeps the context only weakly, and drops results once that context is
 * gone. Wrong argument types surface as exceptions thrown at once to the caller, before anything
 * is sent.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.cert.request.CertRequestSender;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DelayCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.GenerateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.RevokeCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.UpdateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;

/**
 * 实现{@link ICertRequestModel}接口 <br/>
 * 定义证书请求方法，并调用{@link CertRequestSender}发送请求
 */
@SuppressWarnings("WeakerAccess")
public class IZJBXCertRequestModelImpl implements ICertRequestModel {

    // 获取证书数据成功 / 失败的消息编号
    private static final int GET_CERT_SUCCESS = 190;
    /**
     * Both codes are only used between postResult and ResultHandler.handleMessage, so they just
     * need to differ from each other within this class.
     */
    private static final int GET_CERT_FAILED = 191;

    /**
     * Passed to every CertRequestSender and to each ResultHandler; this model keeps a strong
     * reference for its whole lifetime, while the handlers keep only weak ones.
     */
    private final Context context;

    public IZJBXCertRequestModelImpl(Context context) {
        this.context = context;
    }


    /**
     * 发送返回的信息
     */
    private void postResult(ResultHandler handler, int msgId, Object outObj) {
        // With a null handler the post does nothing, so the result is discarded without any
        // listener call.
        if (handler != null) {
            Message message = new Message();
            message.what = msgId;
            message.obj = outObj;
            // sendMessage queues the message on the handler's looper, so the listener runs on that
            // looper's thread rather than on whichever thread the sender calls back from.
            handler.sendMessage(message);
        }
    }

    /**
     * 为本次请求创建新的ResultHandler实例
     */
    private ResultHandler createHandler(final IZJBXCertBaseListener listener) {
        // A new handler per request keeps each listener paired with its own replies. Because
        // ResultHandler uses Handler's no-argument constructor, it binds to the current thread's
        // Looper, so operations must be started on a thread that has one, such as the main thread.
        return new ResultHandler(context, listener);
    }


    /**
     * 维护证书信息时使用
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void changeCertUserInfo(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }


    /**
     * 证书延期需要申请请求
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void delayCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        // These checks run before any network work. Through @SneakyThrows the checked Exception
        // reaches the caller undeclared; for example, passing a GenerateCertRequestData here
        // throws at once and the listener is never called.
        if (!(requestData instanceof DelayCertDateRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }

        // The cast follows the instanceof check, so it cannot fail; it gives access to
        // delayCertType for the next check.
        DelayCertDateRequestData delayCertDateRequestData = (DelayCertDateRequestData) requestData;


        //校验续期的证书类型
        if (!("SIGN_CERT".equals(delayCertDateRequestData.delayCertType) || "ENC_CERT".equals(delayCertDateRequestData.delayCertType))) {
            // Reached when delayCertType is anything other than exactly "SIGN_CERT" or "ENC_CERT".
            // A null value also lands here, because equals is called on the literals.
            throw new Exception("delay cert type error.");
        }

        // The handler exists before the request is sent, so both sender callbacks can post to it
        // whenever they fire.
        final ResultHandler handler = createHandler(((IZJBXCertBaseListener) listener));
        CertRequestSender sender = new CertRequestSender(context);
        // ZJBXCertResponseForm.class is passed alongside the listener, and onRawData casts its
        // argument to that same type.
        sender.delayCert(
                baseMSInfo,
                requestData,
                new SocketDataListener() {
                    @Override
                    public void onRawData(Object responseForm) {
                        // Casting null yields null, so a missing form falls through to the failure
                        // branch instead of throwing here.
                        ZJBXCertResponseForm certResponseForm = (ZJBXCertResponseForm) responseForm;
                        // Success needs both a form and its Data. For example, a form whose Data
                        // is null posts GET_CERT_FAILED with result 0x00b20000 and no message.
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // Only the value returned by getResponseCert() travels in the message;
                            // ResultHandler later casts it to ZJBXCertResponseData.
                            postResult(handler, GET_CERT_SUCCESS, certResponseForm.Data.getResponseCert());
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            postResult(handler, GET_CERT_FAILED, certResponse);
                        }
                    }

                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData responseData) {
                        // Every onSocketData callback is treated as a failure. The socket's result
                        // code and message are copied unchanged into the CertResponse that reaches
                        // onReqError.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(responseData.result);
                        certResponse.setMsg(responseData.msg);
                        postResult(handler, GET_CERT_FAILED, certResponse);
                    }
                }, ZJBXCertResponseForm.class);
    }

    /**
     * 其他证书操作
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void doOtherThings(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        // Same checks as delayCert, but there is no further field check here; any
        // DoOtherRequestData is forwarded as is.
        if (!(requestData instanceof DoOtherRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }

        // Each call gets its own handler, so concurrent operations do not mix their listeners.
        final ResultHandler handler = createHandler(((IZJBXCertBaseListener) listener));
        CertRequestSender sender = new CertRequestSender(context);
        // Here the request is passed already cast to DoOtherRequestData; the other operations pass
        // the BaseRequestData reference.
        sender.doOtherThings(
                baseMSInfo,
                (DoOtherRequestData) requestData,
                new SocketDataListener() {
                    @Override
                    public void onRawData(Object responseForm) {
                        ZJBXCertResponseForm certResponseForm = (ZJBXCertResponseForm) responseForm;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // The success payload is whatever getResponseCert() returns, even
                            // null; that case is turned into an error later in ResultHandler.
                            postResult(handler, GET_CERT_SUCCESS, certResponseForm.Data.getResponseCert());
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            postResult(handler, GET_CERT_FAILED, certResponse);
                        }
                    }

                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData responseData) {
                        // A socket-level reply carries no certificate, so only its result and msg
                        // are forwarded.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(responseData.result);
                        certResponse.setMsg(responseData.msg);
                        postResult(handler, GET_CERT_FAILED, certResponse);
                    }
                }, ZJBXCertResponseForm.class
        );
    }


    /**
     * 冻结证书
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void freezeCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }


    /**
     * 通过生成证书请求，申请证书
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void generateCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        // Applying for a certificate accepts only GenerateCertRequestData; any other bean, or a
        // listener that is not an IZJBXCertBaseListener, throws before the sender is created.
        if (!(requestData instanceof GenerateCertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }

        final ResultHandler handler = createHandler(((IZJBXCertBaseListener) listener));
        CertRequestSender sender = new CertRequestSender(context);
        // The reply comes back through the same two-callback mapping as the other operations,
        // ending in onReqSuccess or onReqError on the handler's thread.
        sender.generateCert(
                baseMSInfo,
                requestData,
                new SocketDataListener() {
                    @Override
                    public void onRawData(Object responseForm) {
                        ZJBXCertResponseForm certResponseForm = (ZJBXCertResponseForm) responseForm;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // On a generate reply with Data, the listener later receives the
                            // ZJBXCertResponseData produced by getResponseCert().
                            postResult(handler, GET_CERT_SUCCESS, certResponseForm.Data.getResponseCert());
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            postResult(handler, GET_CERT_FAILED, certResponse);
                        }
                    }

                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData responseData) {
                        // The failure CertResponse here carries the server's code, unlike the
                        // fixed 0x00b20000 used when the form itself is missing.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(responseData.result);
                        certResponse.setMsg(responseData.msg);
                        postResult(handler, GET_CERT_FAILED, certResponse);
                    }
                }, ZJBXCertResponseForm.class
        );
    }


    /**
     * 通过自定义生成证书的P10请求，申请证书
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void generateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }

    /**
     * 重新发放证书
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void reissueCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }


    /**
     * 证书吊销
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书吊销请求实体({@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void revokeCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        // Revocation expects RevokeCertStatusRequestData. Its reply uses the same success and
        // failure mapping, so a successful revoke also reaches onReqSuccess with whatever
        // getResponseCert() returned.
        if (!(requestData instanceof RevokeCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }

        final ResultHandler handler = createHandler(((IZJBXCertBaseListener) listener));
        CertRequestSender sender = new CertRequestSender(context);
        // The full request bean is handed over unchanged; which of its fields are sent is decided
        // inside CertRequestSender.
        sender.revokeCert(
                baseMSInfo,
                requestData,
                new SocketDataListener() {
                    @Override
                    public void onRawData(Object responseForm) {
                        ZJBXCertResponseForm certResponseForm = (ZJBXCertResponseForm) responseForm;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // A revoke reply is delivered the same way as an issued certificate,
                            // so listeners treat both through onReqSuccess.
                            postResult(handler, GET_CERT_SUCCESS, certResponseForm.Data.getResponseCert());
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            postResult(handler, GET_CERT_FAILED, certResponse);
                        }
                    }

                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData responseData) {
                        // Result and msg come straight from the socket data; neither is checked
                        // for null here.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(responseData.result);
                        certResponse.setMsg(responseData.msg);
                        postResult(handler, GET_CERT_FAILED, certResponse);
                    }
                }, ZJBXCertResponseForm.class
        );
    }


    /**
     * 解冻证书
     *
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void thawCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }


    /**
     * 证书更新
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void updateCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        // Updating needs UpdateCertRequestData, whose subject and identity fields are read by the
        // sender rather than here.
        if (!(requestData instanceof UpdateCertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IZJBXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }

        // The handler is bound to the calling thread's looper at this point, so the update result
        // is delivered back on that same thread.
        final ResultHandler handler = createHandler(((IZJBXCertBaseListener) listener));
        CertRequestSender sender = new CertRequestSender(context);
        sender.updateCert(
                baseMSInfo,
                requestData,
                new SocketDataListener() {
                    @Override
                    public void onRawData(Object responseForm) {
                        ZJBXCertResponseForm certResponseForm = (ZJBXCertResponseForm) responseForm;
                        if (certResponseForm != null && certResponseForm.Data != null) {
                            // As in the other operations, a present Data object counts as success
                            // here; whether it converts is checked only when the message is
                            // handled.
                            postResult(handler, GET_CERT_SUCCESS, certResponseForm.Data.getResponseCert());
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            postResult(handler, GET_CERT_FAILED, certResponse);
                        }
                    }

                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData responseData) {
                        // The socket result code is passed through unchanged, so callers may see
                        // server codes as well as the two fixed codes set in this class.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(responseData.result);
                        certResponse.setMsg(responseData.msg);
                        postResult(handler, GET_CERT_FAILED, certResponse);
                    }
                }, ZJBXCertResponseForm.class
        );
    }


    /**
     * 自定义生成证书更新请求的P10请求，申请证书
     *
     * <p>暂不支持</p>
     *
     * @param baseMSInfo  客户端身份认证信息
     * @param requestData 证书申请请求实体(参看{@link BaseRequestData})
     * @param listener    证书服务回调接口({@link IZJBXCertBaseListener},回调并处理请求结果)
     */
    @SneakyThrows
    @Override
    public void updateCertWithP10(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener listener) {
        throw new Exception("Not implemented.");
    }

    /**
     * 消息处理者</p><br/>
     * 当 <strong>Context 未被回收</strong> 时 <br/>
     * 处理<strong>获取证书数据成功</strong>信息
     * 处理<strong>获取证书数据失败</strong>信息
     */
    private static class ResultHandler extends Handler {

        /**
         * Weak so a queued message does not keep the context, for example an Activity, alive; the
         * listener, however, is held strongly until the handler itself is released.
         */
        private final WeakReference<Context> contextRef;
        private final IZJBXCertBaseListener listener;

        ResultHandler(Context context, final IZJBXCertBaseListener inputListener) {
            contextRef = new WeakReference<>(context);
            listener = inputListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context was collected before the message is handled, the result is dropped
            // and neither listener method runs.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            CertResponse certResponse;
            switch (msg.what) {
                case GET_CERT_SUCCESS:
                    ZJBXCertResponseData certData = null;
                    try {
                        // Casting a null obj succeeds and leaves certData null, while an object of
                        // another type throws ClassCastException, which is caught. Either way the
                        // else branch reports 0x00b10000 with a conversion message.
                        certData = (ZJBXCertResponseData) msg.obj;
                    } catch (Exception e) {
                        // 转换失败时 certData 保持为 null
                    }
                    // For example, a reply whose getResponseCert() returned null arrives as
                    // success but ends here in onReqError rather than onReqSuccess.
                    if (certData != null) {
                        listener.onReqSuccess(certData);
                    } else {
                        certResponse = new CertResponse();
                        certResponse.setResult("0x00b10000");
                        certResponse.setMsg("cert data conversion exception.");
                        listener.onReqError(certResponse);
                    }
                    break;
                case GET_CERT_FAILED:
                    // Every GET_CERT_FAILED post in this class carries a CertResponse, so this
                    // cast matches what postResult was given.
                    certResponse = (CertResponse) msg.obj;
                    listener.onReqError(certResponse);
                    break;
                // A message with any other what value is ignored, and the listener gets no
                // callback.
                default:
                    break;
            }
        }


    }
}
