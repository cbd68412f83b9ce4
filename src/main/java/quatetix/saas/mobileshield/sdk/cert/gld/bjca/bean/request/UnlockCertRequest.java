/*
 * Certificate-unlock request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 解锁证书请求值对象
 */
public class UnlockCertRequest extends BaseRequestData {

    public UnlockCertRequest() {
    }
}
