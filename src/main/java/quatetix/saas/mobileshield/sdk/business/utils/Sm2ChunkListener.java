/*
 * Continues an SM2 batch signing run once one result has arrived. It records that result, then
 * decodes each remaining base64 chunk and sends it to signBatchItem, each with an
 * Sm2ChunkItemListener that points back to this object. Every chunk must decode to exactly 32
 * bytes. The results map and one-element failed array are shared by reference across the batch.
 * Errors set failed[0] and are reported through sendBatchSignError.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class Sm2ChunkListener implements SdkErrorListener {

    Sm2ChunkListener(RequestMethodSM2 sm, HashMap results, List chunks, boolean[] failed, String appId, String packageName, String secretKey, String userId, String pin) {
        this.sm = sm;
        this.results = results;
        this.chunks = chunks;
        this.failed = failed;
        this.appId = appId;
        this.packageName = packageName;
        this.secretKey = secretKey;
        this.userId = userId;
        this.pin = pin;
    }

    @Override
    public void onErrorCode(int code, String error) {
        results.put(String.valueOf(code), error);
        // With one chunk there is nothing more to sign, so the stored result is sent as the batch
        // result.
        if (1 == chunks.size()) {
            results.put(String.valueOf(code), error);
            RequestMethodSM2.sendBatchSignResult(sm, results);
            return;
        }
        // Index 0 is not sent from this loop. Returning on a bad chunk leaves earlier chunks
        // already sent for signing.
        for (int i = 1; i < chunks.size(); i++) {
            byte[] temp = BusinessLocalPublicUtils.base64decode((String) chunks.get(i));
            if (temp == null || temp.length == 0) {
                failed[0] = true;
                RequestMethodSM2.sendBatchSignError(sm, i, "0X00400000");
                return;
            }
            // each chunk must be exactly 32 bytes
            if (temp.length != 32) {
                failed[0] = true;
                RequestMethodSM2.sendBatchSignError(sm, i, "0X00430000");
                return;
            }
            RequestMethodSM2.signBatchItem(sm, i, appId, packageName, secretKey, userId, pin, temp, new Sm2ChunkItemListener(this));
        }
    }

    @Override
    public void onError(int code, String error) {
        // A failure from outside the loop marks the batch failed and forwards code and message
        // unchanged.
        failed[0] = true;
        RequestMethodSM2.sendBatchSignError(sm, code, error);
    }

    final RequestMethodSM2 sm;
    final HashMap results;
    final List chunks;
    /**
     * Single shared flag, seen by every item listener built from this object.
     */
    final boolean[] failed;
    final String userId;
    final String pin;
    final String appId;
    final String secretKey;
    final String packageName;
}
