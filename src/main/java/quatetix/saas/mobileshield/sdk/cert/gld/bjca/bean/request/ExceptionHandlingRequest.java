/*
 * Exception-handling request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 异常处理请求值对象
 */
public class ExceptionHandlingRequest extends BaseRequestData {

    public ExceptionHandlingRequest() {

    }
}
