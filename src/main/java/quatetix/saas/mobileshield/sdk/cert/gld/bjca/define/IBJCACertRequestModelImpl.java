/*
 * Sends certificate-service operations to a remote service and reports each outcome to a
 * caller-supplied listener. Each public operation checks that its request bean and listener have
 * the expected concrete types, then passes a fixed operation tag to sendRequest. sendRequest
 * forwards the request through CertRequestSender and turns each raw or socket reply into a Message
 * posted to a per-request ResponseHandler. That handler delivers onReqSuccess or onReqError on its
 * own thread. The only state shared between calls is the Context given to the constructor.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ExceptionHandlingRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.SearchInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StopBusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StoreBaseInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UnlockCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadAttachmentRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.DamageReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.LostReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.request.CertRequestSender;

public class IBJCACertRequestModelImpl {

    /**
     * Given to every CertRequestSender and every ResponseHandler this object creates; held
     * strongly here, while each handler keeps only a weak reference to it.
     */
    private final Context context;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * listener callbacks run on the thread that called the public operation. Creating one on a
     * thread with no Looper throws a RuntimeException.
     */
    private static class ResponseHandler extends Handler {
        /**
         * If the context has been garbage collected by the time a reply arrives, handleMessage
         * drops the message and the listener is never called.
         */
        private final WeakReference<Context> contextRef;

        /**
         * Held strongly, unlike the context, so the listener stays reachable until the reply is
         * handled.
         */
        private final IBJCACertBaseListener listener;

        ResponseHandler(Context context, IBJCACertBaseListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                // 190 carries the certificate data, 191 carries an error response
                switch (msg.what) {
                    case 190:
                        // The cast sits inside a try so that a payload of the wrong type becomes
                        // an error callback instead of a crash. A null payload, such as a null
                        // result from getResponseCert, reaches the same error branch.
                        BJCACertResponseData ibjcaCertResponseData = null;
                        try {
                            ibjcaCertResponseData = (BJCACertResponseData) msg.obj;
                        } catch (Exception ignored) {
                        }
                        if (ibjcaCertResponseData != null) {
                            listener.onReqSuccess(ibjcaCertResponseData);
                        } else {
                            // Built locally with a result code and message, because the reply
                            // itself gave nothing usable to report.
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(certResponse);
                        }
                        break;
                    case 191: {
                        // Only sendRequest posts code 191, and it always attaches a CertResponse,
                        // so this cast matches what is sent.
                        CertResponse certResponse = (CertResponse) msg.obj;
                        listener.onReqError(certResponse);
                    }
                }
            }
        }
    }

    public IBJCACertRequestModelImpl(Context context) {
        this.context = context;
    }

    /**
     * With a null handler nothing is sent and no callback happens. Each call posts a new Message,
     * which the handler processes on its Looper thread.
     */
    private void dispatchMessage(ResponseHandler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * Creates one handler and one CertRequestSender per call, then registers callbacks that map
     * every reply to code 190 or 191. BJCACertResponseForm.class is passed along with the request
     * so the raw reply comes back as that form type, which onRawData casts to.
     */
    private void sendRequest(BaseMSInfo baseMSInfo, String requestType, BaseRequestData requestData, final ICertBaseListener certBaseListener) {
        // The cast cannot fail when reached through the public operations, since each one rejects
        // listeners that are not IBJCACertBaseListener before calling here.
        final ResponseHandler handler = bindListener((IBJCACertBaseListener) certBaseListener);
        CertRequestSender certRequestSender = new CertRequestSender(context);
        certRequestSender.certOperate(baseMSInfo, requestType, requestData, new SocketDataListener() {

            @Override
            public void onRawData(Object data) {
                BJCACertResponseForm bjcaCertResponseForm = (BJCACertResponseForm) data;
                // A missing form or a form without Data is reported as an error rather than as a
                // success with empty certificate data.
                if (bjcaCertResponseForm == null || bjcaCertResponseForm.Data == null) {
                    CertResponse certResponse = new CertResponse();
                    // Only the result code is set here; the message stays unset, unlike the socket
                    // path below, which copies both.
                    certResponse.setResult("0x00b20000");
                    dispatchMessage(handler, 191, certResponse);
                    return;
                }
                // Success passes on only the certificate part of Data; the handler then checks its
                // type and nullness again before calling onReqSuccess.
                dispatchMessage(handler, 190, bjcaCertResponseForm.Data.getResponseCert());
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                // Copies the result and msg values from the socket reply into a CertResponse, so
                // the listener sees them through onReqError.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(socketResponseData.result);
                certResponse.setMsg(socketResponseData.msg);
                dispatchMessage(handler, 191, certResponse);
            }
        }, BJCACertResponseForm.class);
    }

    /**
     * A fresh handler per request means concurrent requests each report to their own listener,
     * with no shared queue state.
     */
    private ResponseHandler bindListener(IBJCACertBaseListener certBaseListener) {
        return new ResponseHandler(this.context, certBaseListener);
    }

    /**
     * The request type is checked before the listener. For example, passing a NewCertRequest here
     * throws the parameters exception even if the listener is valid. A null requestData fails
     * instanceof the same way.
     */
    public void damageReplace(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof DamageReplaceRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "DAMAGE_REPLACE", requestData, certBaseListener);
    }

    /**
     * Uses the same guard order as the other operations, so a null listener with a valid
     * ExceptionHandlingRequest throws the listener exception, and nothing is sent.
     */
    public void exceptionHandling(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof ExceptionHandlingRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "EXCEPTION_HANDLING", requestData, certBaseListener);
    }

    /**
     * Requires an InfoChangeRequest and sends it under the INFO_CHANGE tag. A failed check throws
     * before any handler or sender is created.
     */
    public void infoChange(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof InfoChangeRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "INFO_CHANGE", requestData, certBaseListener);
    }

    /**
     * The thrown Exception is a plain checked Exception, so callers can tell the two failures
     * apart only by message text.
     */
    public void lostReplace(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof LostReplaceRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "LOST_REPLACE", requestData, certBaseListener);
    }

    /**
     * The success path ends in onReqSuccess with BJCACertResponseData. A server reply with no Data
     * ends in onReqError with result 0x00b20000 instead.
     */
    public void newCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof NewCertRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "NEW_CERT", requestData, certBaseListener);
    }

    /**
     * As with every operation here, the method returns right after handing the request to
     * sendRequest. The outcome arrives later through the listener.
     */
    public void obtainCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof ObtainCertRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "OBTAIN_CERT", requestData, certBaseListener);
    }

    /**
     * Needs a RecoverKeyRequest. Any other BaseRequestData subtype is rejected even if it has the
     * same fields, because the check is on the exact type.
     */
    public void recoverKey(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof RecoverKeyRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "RECOVER_KEY", requestData, certBaseListener);
    }

    /**
     * Like the others, it must be called on a thread with a Looper, because sendRequest constructs
     * the ResponseHandler on the calling thread.
     */
    public void revokeCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof RevokeCertRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "REVOKE_CERT", requestData, certBaseListener);
    }

    /**
     * Sends the SEARCH_INFO tag. The reply goes through the same 190/191 mapping as every other
     * operation, so a search result is also delivered as BJCACertResponseData.
     */
    public void searchInfo(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof SearchInfoRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "SEARCH_INFO", requestData, certBaseListener);
    }

    /**
     * Each call gets its own sender and handler, so repeated stopBus calls do not share a handler
     * or a listener.
     */
    public void stopBus(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof StopBusRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "STOP_BUS", requestData, certBaseListener);
    }

    /**
     * Requires a StoreBaseInfoRequest. The tag string passed on is what distinguishes this
     * operation from the others in sendRequest.
     */
    public void storeBaseInfo(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof StoreBaseInfoRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "STORE_BASE_INFO", requestData, certBaseListener);
    }

    /**
     * Reports errors from the socket layer with the server's own result and msg, and data-shape
     * errors with the 0x00b20000 or 0x00b10000 codes set in this class.
     */
    public void unlockCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof UnlockCertRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "UNLOCK_CERT", requestData, certBaseListener);
    }

    /**
     * Requires an UpdateBusStatusRequest, which is distinct from StopBusRequest even though both
     * tags concern bus state.
     */
    public void updateBusStatus(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof UpdateBusStatusRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "UPDATE_BUS_STATUS", requestData, certBaseListener);
    }

    /**
     * Requires an UpdateCertRequest from the apply package, like the damage, lost, info-change and
     * new-certificate operations.
     */
    public void updateCert(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof UpdateCertRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "UPDATE_CERT", requestData, certBaseListener);
    }

    /**
     * Checks only the bean's type; the attachment contents are forwarded untouched to sendRequest.
     */
    public void uploadAttachment(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof UploadAttachmentRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "UPLOAD_ATTACHMENT", requestData, certBaseListener);
    }

    /**
     * The last operation follows the same validate-then-send pattern as the rest, with
     * UploadKeyRequest as the only accepted request type.
     */
    public void uploadKey(BaseMSInfo baseMSInfo, BaseRequestData requestData, final ICertBaseListener certBaseListener) throws Exception {
        if (!(requestData instanceof UploadKeyRequest))
            throw new Exception("Please enter the correct request parameters.");
        if (!(certBaseListener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        sendRequest(baseMSInfo, "UPLOAD_KEY", requestData, certBaseListener);
    }
}
