/*
 * Supplementary-storage request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 补充存储信息请求值对象
 */
public class StoreBaseInfoRequest extends BaseRequestData {

    public StoreBaseInfoRequest() {
    }
}
