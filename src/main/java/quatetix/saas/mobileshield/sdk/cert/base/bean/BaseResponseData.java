package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * CA操作-数据基类（响应）
 */
public class BaseResponseData implements Serializable {

}
