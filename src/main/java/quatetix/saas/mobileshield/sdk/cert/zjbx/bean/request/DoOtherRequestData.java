/*
 * Request that adds a single certificate string to the inherited base fields.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 *  其他证书操作的请求类
 */

public class DoOtherRequestData extends BaseRequestData {

    public String cert;
}
