/*
 * Holds the networking and version logic for the upgrade check. fetch performs a GET and returns a
 * JSONObject on success or a String describing the failure, so callers branch on the runtime type.
 * readStream drains a stream into a String, and isNewerVersion compares dotted version strings
 * numerically.
 */
package solrino.solrino.solrino.solrino.sccab;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpgradeHelper {
    public static Object fetch(String address) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5000 ms, so a stalled server ends in the exception path after
            // about five seconds per phase.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String result = readStream(is);
                Log.d("AppUpgrade", "网络请求成功,请求结果:" + result);
                // A body that is not a JSON object throws JSONException here, and the catch below
                // turns it into the generic error string.
                return new JSONObject(result);
            } else {
                Log.d("AppUpgrade", "网络请求异常，状态码:" + conn.getResponseCode());
                return "网络请求错误，错误码:" + conn.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after an exception, and the finally block has already disconnected by then.
        return "网络请求异常";
    }

    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buf = new byte[1024];
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        bos.close();
        is.close();
        byte[] bytes = bos.toByteArray();
        // Decodes the bytes with the platform default charset.
        return new String(bytes);
    }

    /**
     * 比较版本号，判断是否需要升级
     *
     * @param localVersion  本地版本号
     * @param remoteVersion 远程版本号
     * @return 需要升级，则返回true，否则返回false
     */
    public static boolean isNewerVersion(String localVersion, String remoteVersion) {
        // Every segment must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException out of this method.
        String[] localParts = localVersion.split("\\.");
        String[] remoteParts = remoteVersion.split("\\.");
        int maxLength = Math.max(localParts.length, remoteParts.length);
        for (int i = 0; i < maxLength; i++) {
            // Missing segments count as 0. "1.2" against "1.2.0" is equal and returns false, while
            // "1.2" against "1.10" compares 2 < 10 at the second segment and returns true.
            int localPart = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
            int remotePart = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
            if (localPart < remotePart) {
                return true;
            } else if (localPart > remotePart) {
                return false;
            }
        }
        return false;
    }
}
