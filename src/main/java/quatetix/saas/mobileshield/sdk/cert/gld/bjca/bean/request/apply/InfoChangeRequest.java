/*
 * Information-change request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 信息变更请求值对象
 */
public class InfoChangeRequest extends BaseRequestData {

    public InfoChangeRequest() {

    }
}
