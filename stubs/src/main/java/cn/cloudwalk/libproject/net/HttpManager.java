// Stand-in for the maker's OCR client in the CloudWalk SDK (cn.cloudwalk.libproject.net.HttpManager): POSTs
// {"image": base64 JPEG, "requestId"} as JSON to Bulider.baseUrl + /ocr/idcard or /ocr/bankcard off the main thread,
// and hands the whole JSON answer (result_code, result_msg, body) or the failure to the callback on the main thread.
// Its server stand-in is stubs.ocr.OcrServer.
package cn.cloudwalk.libproject.net;

import android.os.Handler;
import android.os.Looper;

import cn.cloudwalk.libproject.Bulider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HttpManager {
    public interface DataCallBack {
        void requestFailure(String message);

        void requestSucess(JSONObject jsonObject);
    }

    public static void sccaIDOcr(String base64Img, String requestId, DataCallBack callBack) {
        post("/ocr/idcard", base64Img, requestId, callBack);
    }

    public static void sccaBankOcr(String base64Img, String requestId, DataCallBack callBack) {
        post("/ocr/bankcard", base64Img, requestId, callBack);
    }

    private static void post(String path, String base64Img, String requestId, DataCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Bulider.baseUrl + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("image", base64Img).put("requestId", requestId).toString()
                            .getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    main.post(() -> callBack.requestFailure("网络请求错误，错误码:" + code));
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    main.post(() -> callBack.requestSucess(answer));
                }
            } catch (Exception e) {
                main.post(() -> callBack.requestFailure("网络请求异常:" + e.getMessage()));
            }
        }).start();
    }
}
