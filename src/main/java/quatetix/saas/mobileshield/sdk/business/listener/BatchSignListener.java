/*
 * Receives batch signing results as a string map, or an error code.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.HashMap;

/**
 * 批量签名结果处理
 */
public interface BatchSignListener {
    void onSuccess(HashMap<String,String> batchSignResult);

    void onError(int code, String errorMsg);
}
