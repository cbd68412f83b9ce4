/*
 * Holds an RSA-path reply: command, message, result, and nested details with certificate, signed
 * data and decrypted data.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

import java.io.Serializable;

/* 客户端 与服务端 发送、回复的Json 协议
* */
public class SocketResponseRSAData implements Serializable {
            public String command;
            public String msg;
        public String result;
         public ResponseInfo  responseInfo;


        /**
         * Non-static, so each instance belongs to an enclosing reply object.
         */
        public class ResponseInfo {

            public  String  cert;
            public  String  signData;
          public String p ;
           public  String d1;
            //decData
            public String   decData;


        }
}
