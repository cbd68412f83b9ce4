/*
 * Runs one GET or POST on its own thread through HttpClientWrapper and posts the response body to
 * a Handler, unparsed and uninspected, as a Message with what 100. Failures post what 102 with an
 * error code string. Any 200 reply with a non-empty body therefore counts as success, whatever it
 * contains. The setters return this for chaining and are meant to be called before start().
 */
package quatetix.saas.mobileshield.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RawHttpTask extends Thread {
    private final String method;

    private String body;
    private String url = "";

    private final HttpClientWrapper client;
    private Handler handler = null;
    private Map<String,String> headers=new HashMap<>();

    public RawHttpTask(Context context, String method, Class resultType){
        this.method = method;
        client = new HttpClientWrapper(context);
    }


    // type is 100 on success and 102 on failure
    private void sendResult(int type,Object object){
        // Nothing is posted when no handler has been set.
        if(handler!=null){
            Message message =new Message();
            message.what=type;
            message.obj=object;
            handler.sendMessage(message);
        }
    }

    public RawHttpTask setHandler(Handler handler){
        this.handler=handler;
        return this;
    }

    public RawHttpTask setBody(String body){
        this.body=body;
        return this;
    }

    public RawHttpTask setHeaders(Map<String,String> headers){
        this.headers=headers;
        return this;
    }

    public RawHttpTask setUrl(String url){
        this.url=url;
        return this;
    }

    @Override
    public void run() {
        try {
            String result[]=null;
            // A method other than get or post leaves result null, which is reported as
            // "0X00500000".
            if("get".equalsIgnoreCase(method)){
                if(headers!=null&&headers.size()>0){
                    client.setHeaders(headers);
                }
                result=client.sendGet(url);
            }
            if("post".equalsIgnoreCase(method)){
                if(headers!=null&&headers.size()>0){
                    client.setHeaders(headers);
                }
                result=client.sendPost(url, body);
            }
            // A null or empty body or code, which the wrapper produces for failed calls and
            // non-2xx replies, reports "0X00500000".
            if(result==null||result[0]==null||result[1]==null||
                    TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])){
                sendResult(102,"0X00500000");
                return;
            }
            String response=result[0];
            String code=result[1];
            // Only the exact code "200" succeeds; another 2xx with a body, such as 201, also
            // reports "0X00500000".
            if("200".equals(code)){
                sendResult(100,response);
                return;
            }else {
                sendResult(102, "0X00500000");
                return;
            }
        } catch (Exception e) {
            // Unexpected exceptions are printed and reported as "0X00510000".
            e.printStackTrace();
            sendResult(102,"0X00510000");
        }

    }


}
