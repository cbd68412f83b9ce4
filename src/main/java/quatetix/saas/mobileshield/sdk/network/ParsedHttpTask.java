/*
 * Runs one GET or POST on its own thread through HttpClientWrapper and posts the outcome to a
 * Handler as a Message. The Message's what is 100 for success or 102 for failure. On success, obj
 * is the JSON body parsed by Gson into resultType; on failure, obj is an error code string, either
 * a local one or the errCode sent by the server. The setters return this so they can be chained,
 * and all of them must be called before start(), because run reads the fields as they stand.
 */
package quatetix.saas.mobileshield.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

public class ParsedHttpTask extends Thread {
    /**
     * Compared case-insensitively with "get" and "post"; any other value leaves the result null,
     * which is reported as "0X00500000".
     */
    private final String method;
    private final Class resultType;

    private String body;
    private String url = "";

    private final HttpClientWrapper client;
    private Handler handler = null;
    private Map<String,String> headers=new HashMap<>();

    public ParsedHttpTask(Context context, String method, Class resultType){
        this.method = method;
        this.resultType = resultType;
        client = new HttpClientWrapper(context);
    }


    // type is 100 on success and 102 on failure
    private void sendResult(int type,Object object){
        // When no handler is set, the result is dropped.
        if(handler!=null){
            Message message =new Message();
            message.what=type;
            message.obj=object;
            handler.sendMessage(message);
        }
    }

    public ParsedHttpTask setHandler(Handler handler){
        this.handler=handler;
        return this;
    }

    public ParsedHttpTask setBody(String body){
        this.body=body;
        return this;
    }

    public ParsedHttpTask setHeaders(Map<String,String> headers){
        this.headers=headers;
        return this;
    }

    public ParsedHttpTask setUrl(String url){
        this.url=url;
        return this;
    }

    @Override
    public void run() {
        try {
            String result[]=null;
            if("get".equalsIgnoreCase(method)){
                // A null or empty header map is not passed to the client.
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
            // A null array, a missing or empty body, or a missing code all report "0X00500000";
            // this covers network errors and non-2xx replies, which the wrapper leaves as null
            // entries.
            if(result==null||result[0]==null||result[1]==null||
                    TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])){
                sendResult(102,"0X00500000");
                return;
            }
            String response=result[0];
            String code=result[1];
            Gson gson=new Gson();
            // The wrapper fills in the code only for 2xx replies, so a 2xx other than 200, such as
            // 201, reaches the else branch and reports "0X00530000".
            if("200".equals(code)){
                // The body is read twice: fastjson reads errCode, and Gson builds the typed object
                // sent on success. errCode "0X01000000" means success, any other errCode is sent
                // back as the failure code, and a body with no errCode reports "0X00510000".
                JSONObject json=JSON.parseObject(response);
                Object data=gson.fromJson(response,resultType);
                if (null == json.getString("errCode")){
                    sendResult(102,"0X00510000");
                    return;
                }else {
                    String errCode = json.getString("errCode");
                    if("0X01000000".equals(errCode)){
                        sendResult(100,data);
                        return;
                    }else {
                        sendResult(102,errCode);
                        return;
                    }
                }
            }else {
                sendResult(102, "0X00530000");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(102,"0X00510000");
        }

    }


}
