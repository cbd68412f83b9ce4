/*
 * Certificate-revocation request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 撤销证书请求值对象
 */
public class RevokeCertRequest extends BaseRequestData {

    public RevokeCertRequest() {
    }
}
