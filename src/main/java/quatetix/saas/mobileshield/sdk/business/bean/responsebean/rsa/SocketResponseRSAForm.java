/*
 * RSA reply envelope: RSA payload plus the signature parameters shared with general replies.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseSignV;

public class SocketResponseRSAForm  implements Serializable  {

    public  SocketResponseRSAData Data;
    public   SocketResponseSignV  SignV;



}
