// Stand-in for the maker's wrapper helpers (cn.com.torromex.cloudwalk.lib.ActivityUtils): a new id per OCR request.
package cn.com.torromex.cloudwalk.lib;

import java.util.UUID;

public class ActivityUtils {
    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
