/*
 * Revocation request that adds only a certificate type to the inherited base request fields.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 证书吊销请求类
 */

public class RevokeCertStatusRequestData extends BaseRequestData {

    public String certType;         //证书类型
}
