/*
 * Performs one GET or POST on the calling thread through HttpClientWrapper and returns the
 * response parsed by Gson into resultType. On failure it throws SyncMobileShieldException carrying
 * an error code string. It checks the reply the same way the handler-based parsed task does, but
 * signals failure by exception instead of by message. Because it blocks on network I/O, callers
 * must not run it on the Android main thread.
 */
package quatetix.saas.mobileshield.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.EOFException;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

public class SyncHttpRequest {
    private final String method;
    private final Class resultType;

    private String body;
    private String url = "";

    private final HttpClientWrapper client;
    private Map<String,String> headers=new HashMap<>();

    public SyncHttpRequest(Context context, String method, Class resultType){
        this.method = method;
        this.resultType = resultType;
        client = new HttpClientWrapper(context);
    }

    public SyncHttpRequest setUrl(String url){
        this.url=url;
        return this;
    }

    public SyncHttpRequest setBody(String body){
        this.body=body;
        return this;
    }

    public SyncHttpRequest setHeaders(Map<String,String> headers){
        this.headers=headers;
        return this;
    }

    /**
     * Configure the request through the setters first; execute uses url, body and headers as they
     * are at call time.
     */
    public Object execute() throws EOFException, SyncMobileShieldException {
        try {
            String result[]=null;
            // A method other than get or post leaves result null and leads to "0X00500000".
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
            // Network errors, non-2xx replies and empty bodies all arrive here as null or empty
            // entries.
            if(result==null||result[0]==null||result[1]==null||
                    TextUtils.isEmpty(result[0])||TextUtils.isEmpty(result[1])){
                throw new SyncMobileShieldException("0X00500000");
            }
            String response=result[0];
            String code=result[1];
            Gson gson=new Gson();
            // Only the exact status "200" is accepted; another 2xx such as 201 throws
            // "0X00530000".
            if("200".equals(code)){
                // fastjson reads errCode while Gson builds the returned object. errCode
                // "0X01000000" returns that object, any other errCode is thrown as the exception
                // code, and a missing errCode throws "0X00510000".
                JSONObject json=JSON.parseObject(response);
                Object data=gson.fromJson(response,resultType);
                if (null == json.getString("errCode")){
                    throw new SyncMobileShieldException("0X00510000");
                }else {
                    String errCode = json.getString("errCode");
                    if("0X01000000".equals(errCode)){
                        return data;
                    }else {
                        throw new SyncMobileShieldException(errCode);
                    }
                }
            }else {
                throw new SyncMobileShieldException("0X00530000");
            }
        } catch (Exception e) {
            // SyncMobileShieldException thrown above passes through unchanged; anything else, such
            // as a JSON parse error, is wrapped with code "0X00510000" and kept as the cause.
            if(e instanceof SyncMobileShieldException){
                throw e;
            }else {
                throw new SyncMobileShieldException("0X00510000",e);
            }
        }
    }

}
