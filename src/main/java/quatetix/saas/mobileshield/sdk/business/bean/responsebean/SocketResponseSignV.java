/*
 * Carries the server signature and algorithm name that accompany a general reply.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

//通用回复 服务端签名参数
public class SocketResponseSignV  implements Serializable   {

    public String signature;
    public String signAlgorithm;

    public SocketResponseSignV() {
    }
}
