/*
 * Holds an SM2-path reply: command, message, result, a nested detail object, and a list of cipher
 * decryption objects.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import java.io.Serializable;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;

/* 客户端 与服务端 发送、回复的Json 协议

* */
public class SocketResponseSM2Data implements Serializable {

            public String command;
            public String msg;
        public String result;
         public ResponseInfo  responseInfo;
         //密文解密对象列表
        public List<BxCipherDecObj> bxCipherDecObjs;


        /**
         * Non-static, so each instance belongs to an enclosing reply object; besides the
         * certificate it carries two cipher strings.
         */
        public class ResponseInfo {

            public  String  cert;
            public  String  r;
            public  String  s2;
          public String p ;
           public  String s3;

            public  String  firstCipher ;
            public  String  secondCipher ;


        }
}
