/*
 * Pairs a general reply's payload with server signature parameters.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

//通用回复 json 协议

public class SocketResponseForm  implements Serializable {
    public  SocketResponseData  Data;
    public SocketResponseSignV  SignV;


    public SocketResponseForm() {

    }


    /**
     * Static, so it can be built without an enclosing form.
     */
    public static class SocketResponseData{
        public String msg ;
        public String result;

        public SocketResponseData() {
        }
    }



}
