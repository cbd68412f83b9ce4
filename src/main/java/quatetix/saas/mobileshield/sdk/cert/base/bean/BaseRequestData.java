package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * CA操作-数据基类（请求）
 */
public class BaseRequestData implements Serializable {

    /*
      有扩展参数的证书业务，都要继承该类，否则不生效的暂时
     */

}
