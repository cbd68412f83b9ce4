/*
 * Runs each certificate operation (generate, update, reissue, user-info change, revoke, freeze,
 * thaw, extend) by checking that the request data and listener are the CQZX subtypes, handing the
 * request to a new CertRequestSender, and turning its callback into a Message. Each call builds
 * its own ResponseHandler around the listener. The sender callback posts code 190 with the
 * response certificate, or code 191 with a CertResponse. The handler's handleMessage later maps
 * those codes to onReqSuccess or onReqError. A wrong argument type is thrown at once as an
 * undeclared checked Exception, so nothing is sent and the listener is not called.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm.SocketResponseData;
import quatetix.saas.mobileshield.sdk.business.listener.ResponseCallback;
import quatetix.saas.mobileshield.sdk.cert.base.request.CertRequestSender;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.ExtendCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.GenerateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertUserInfoRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.cqzx.listener.ICQZXCertBaseListener;

/** Certificate request model for CQZX; results reach the listener through a Handler. */
public class ICQZXCertRequestModelImpl implements ICertRequestModel {
    /**
     * Shared by every call: it is given to each CertRequestSender and to each ResponseHandler,
     * which keeps only a weak reference to it.
     */
    private final Context context;

    public ICQZXCertRequestModelImpl(Context context) {
        this.context = context;
    }

    /**
     * Request data is checked before the listener, so when both are wrong the caller sees the
     * parameters message. The ResponseHandler is built on the calling thread, and Handler's
     * no-argument constructor binds it to that thread's Looper. The listener therefore runs on
     * that Looper whatever thread the sender's callback arrives on. Calling this from a thread
     * without a Looper throws when the handler is created.
     */
    @Override
    public void generateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof GenerateCertWithP10RequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			// One handler per request, captured by the anonymous callback below, so separate
    			// requests never share a listener.
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			// The class passed as the last argument tells the sender which form type to build
    			// for onSuccess; both callbacks post to the captured handler.
    			sender.generateCertWithP10(msInfo, (GenerateCertWithP10RequestData) reqdata, new ResponseCallback() {
    				@Override
    				public void onSuccess(Object obj) {
                        // The cast relies on the sender producing a CQZXCertResponseForm; an
                        // object of any other type throws ClassCastException inside the callback.
                        CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
                        Object object;
                        int msgContent;
                        // A null form, or one with null Data, is reported as an error rather than
                        // a success, with a fixed result code and no message.
                        if (responseFrom == null || responseFrom.Data == null) {
                            CertResponse response = new CertResponse();
                            object = response;
                            response.setResult("0x00b20000");
                            msgContent = 191;
                        } else {
                            // The success path posts whatever getResponseCert returns;
                            // handleMessage casts it to CQZXCertResponseData, and a value of
                            // another type becomes an error there rather than here.
                            msgContent = 190;
                            object = responseFrom.Data.getResponseCert();
                        }
                        postMessage(handler, msgContent,object);
    				}

    				// On a network or server failure, the server's result and msg are copied into
    				// a CertResponse and posted with code 191, the same code used for an empty
    				// success.
    				@Override
    				public void onFailure(SocketResponseForm.SocketResponseData socketResponseData) {
                        CertResponse response = new CertResponse();
                        response.setResult(socketResponseData.result);
                        response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			// sneakyThrow always throws, so this throw statement is never reached; it only
    			// tells the compiler that the branch ends here.
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		// Reached when reqdata is another BaseRequestData subtype, for example update data
    		// passed to the generate call; no handler is made and nothing is sent.
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Same flow as generateCertWithP10, but it requires UpdateCertWithP10RequestData and calls the
     * sender's update operation. The callback bodies repeat that method's mapping, so a change to
     * the result codes must be made in every operation.
     */
    @Override
    public void updateCertWithP10(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertWithP10RequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.updateCertWithP10(msInfo, (UpdateCertWithP10RequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
						CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
						Object object;
						int msgContent;
		                if(responseFrom == null || responseFrom.Data == null){
		                	CertResponse response = new CertResponse();
		                	object = response;
		                	response.setResult("0x00b20000");
		                    msgContent = 191;
		                }else {
		                    msgContent = 190;
		                	object = responseFrom.Data.getResponseCert();
		                }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
		                CertResponse response = new CertResponse();
		                response.setResult(socketResponseData.result);
		                response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Accepts the same request type as changeCertUserInfo; only the sender method called differs,
     * so one data object is valid for both operations.
     */
    @Override
    public void reissueCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertUserInfoRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.reissueCert(msInfo, (UpdateCertUserInfoRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    		        	CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    		        	Object object;
    		        	int msgContent;
    		            if(responseFrom == null || responseFrom.Data == null){
    		                CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Mirror of reissueCert except for the sender call; success and failure reach the listener
     * through the same 190 and 191 messages.
     */
    @Override
    public void changeCertUserInfo(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertUserInfoRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.changeCertUserInfo(msInfo, (UpdateCertUserInfoRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    					CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    					Object object;
    					int msgContent;
    					if(responseFrom == null || responseFrom.Data == null){
    						CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Revoke, freeze and thaw all take UpdateCertStatusRequestData and differ only in which sender
     * method is invoked.
     */
    @Override
    public void revokeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertStatusRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.revokeCert(msInfo, (UpdateCertStatusRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    					CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    					Object object;
    					int msgContent;
    					if(responseFrom == null || responseFrom.Data == null){
    						CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Same status request type as revokeCert; the state change requested is chosen by the sender
     * method, not by the data.
     */
    @Override
    public void freezeCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertStatusRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.freezeCert(msInfo, (UpdateCertStatusRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    					CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    					Object object;
    					int msgContent;
    		            if(responseFrom == null || responseFrom.Data == null){
    		                CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Same shape as freezeCert, but it calls the sender's thaw operation instead.
     */
    @Override
    public void thawCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof UpdateCertStatusRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.thawCert(msInfo, (UpdateCertStatusRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    					CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    					Object object;
    					int msgContent;
    		            if(responseFrom == null || responseFrom.Data == null){
    		                CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * Only ExtendCertDateRequestData is accepted here; like the other operations, an empty success
     * body becomes error code 191.
     */
    @Override
    public void delayCert(@NonNull BaseMSInfo msInfo, @NonNull BaseRequestData reqdata, ICertBaseListener listener) {
    	if(reqdata instanceof ExtendCertDateRequestData){
    		if(listener instanceof ICQZXCertBaseListener){
    			final ResponseHandler handler = attachListener((ICQZXCertBaseListener) listener);
    			CertRequestSender sender = new CertRequestSender(context);
    			sender.delayCert(msInfo, (ExtendCertDateRequestData) reqdata, new ResponseCallback() {
    				
    				@Override
    				public void onSuccess(Object obj) {
    					CQZXCertResponseForm responseFrom = (CQZXCertResponseForm) obj;
    					Object object;
    					int msgContent;
    		            if(responseFrom == null || responseFrom.Data == null){
    		                CertResponse response = new CertResponse();
                            object = response;
    		                response.setResult("0x00b20000");
                            msgContent = 191;
    		            }else {
                            msgContent = 190;
    		                object = responseFrom.Data.getResponseCert();
    		            }
                        postMessage(handler, msgContent,object);
    				}
    				
    				@Override
    				public void onFailure(SocketResponseData socketResponseData) {
    		            CertResponse response = new CertResponse();
    		            response.setResult(socketResponseData.result);
    		            response.setMsg(socketResponseData.msg);
                        postMessage(handler, 191, response);
    				}
    			},CQZXCertResponseForm.class);
    		}else {
    			throw sneakyThrow(new Exception("Please enter the correct request listener."));
    		}
    	}else {
    		throw sneakyThrow(new Exception("Please enter the correct request parameters."));
    	}
    }

    /**
     * A fresh handler is made on every call. No handler or listener is stored in a field, so the
     * model keeps no per-request state between calls.
     */
    private ResponseHandler attachListener(ICQZXCertBaseListener listener){
        return new ResponseHandler(context,listener);
    }

    /**
     * Copies the code into what and the payload into obj, and handleMessage reads both. The
     * payload type must match the code: a CQZXCertResponseData for 190 and a CertResponse for 191.
     */
    private void postMessage(ResponseHandler handler, int msgType,Object msgContent){
        // A null handler drops the message silently, and the listener then hears nothing.
        if(handler != null){
            Message msg = new Message();
            msg.what = msgType;
            msg.obj = msgContent;
            // sendMessage queues the message rather than calling handleMessage directly, so the
            // listener runs later on the handler's Looper, even when this is called on that same
            // thread.
            handler.sendMessage(msg);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged. At each call
        // site T is inferred as RuntimeException, which lets a checked Exception escape methods
        // that declare no throws clause. Callers can catch it only as Exception or Throwable.
        throw (T) thrown;
    }

    /**
     * Static, so it holds no hidden reference to the outer model; its only links are the weak
     * context reference and the listener.
     */
    private static class ResponseHandler extends Handler{
        /**
         * Weak, so queued messages do not keep the context alive; once the context is cleared,
         * pending results are dropped.
         */
        private final WeakReference<Context> contextRef;
        /**
         * Strong reference: the listener stays reachable for as long as this handler and its
         * queued messages are.
         */
        private final ICQZXCertBaseListener listener;
        
        ResponseHandler(Context context,ICQZXCertBaseListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }
        @Override
        public void handleMessage(Message msg) {
            // Read at delivery time, not send time, so the check reflects whether the context
            // still exists when the result arrives.
            Context context = contextRef.get();

            // When the context has been collected, every message is ignored and neither listener
            // method runs.
            if (context != null) {
                // Any what value other than 190 or 191 matches no case and is ignored.
                switch (msg.what) {
                    case 190 : {
                        CQZXCertResponseData responseData;
                        // A payload that is not a CQZXCertResponseData throws ClassCastException
                        // here. A null payload passes the cast and reaches onReqSuccess as null.
                        try {
                            responseData = (CQZXCertResponseData) msg.obj;
                        } catch (Exception e) {
                            // The conversion failure is reported through onReqError with its own
                            // fixed result code and message; the break then skips onReqSuccess.
                            CertResponse response = new CertResponse();
                            response.setResult("0x00b10000");
                            response.setMsg("cert data conversion exception.");
                            this.listener.onReqError(response);
                            break;
                        }
                        this.listener.onReqSuccess(responseData);
                        break;
                    }
                    // Code 191 carries a CertResponse from either the empty-success branch or
                    // onFailure. Unlike the cast for 190, this cast is not wrapped in a try.
                    case 191 : {
                    	CertResponse response = (CertResponse) msg.obj;
                    	this.listener.onReqError(response);
                        break;
                    }

                }
            }
        }
    }
}
