/*
 * Document-scan upload request that adds no fields or behaviour to BaseRequestData, so callers
 * create it empty.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 上传证件扫描件请求值对象
 */
public class UploadAttachmentRequest extends BaseRequestData {

    public UploadAttachmentRequest() {
    }
}
