/*
 * Lost-certificate replacement request that adds no fields or behaviour to BaseRequestData, so
 * callers create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 丢失换证请求值对象
 */
public class LostReplaceRequest extends BaseRequestData {

    public LostReplaceRequest() {

    }
}
