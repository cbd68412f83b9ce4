/*
 * SM2 reply envelope: SM2 payload plus the signature parameters shared with the general and RSA
 * replies.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseSignV;

public class SocketResponseSM2Form  implements Serializable  {

    public  SocketResponseSM2Data Data;
    public   SocketResponseSignV  SignV;



}
