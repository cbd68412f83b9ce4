/*
 * Continues an RSA batch signing run once one result has arrived. It records that result, then
 * checks each remaining base64 chunk and sends it for signing, each with an RsaChunkItemListener
 * that points back to this object. The results map and the one-element failed array are held by
 * reference, so every listener in the batch writes to the same state. A bad chunk or a reported
 * error sets failed[0] and ends the run through sendBatchError.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class RsaChunkListener implements SdkErrorListener {

    RsaChunkListener(RequestMethodRSA rsa, List chunks, HashMap results, boolean[] failed, int keyBits, String appId, String packageName, String secretKey, String userId, String pin) {
        this.rsa = rsa;
        this.chunks = chunks;
        this.results = results;
        this.failed = failed;
        this.keyBits = keyBits;
        this.appId = appId;
        this.packageName = packageName;
        this.secretKey = secretKey;
        this.userId = userId;
        this.pin = pin;
    }

    @Override
    public void onErrorCode(int code, String error) {
        // A batch of one chunk has nothing left to sign, so it finishes with just this result.
        if (1 == chunks.size()) {
            results.put(String.valueOf(code), error);
            RequestMethodRSA.sendBatchSuccessFor(rsa, results);
            return;
        }
        results.put(String.valueOf(code), error);
        // The loop starts at index 1, so chunk 0 is never sent from here. The size limit works out
        // to 245 bytes for keyBits 2048: 2048 >> 3 = 256, minus 11.
        for (int i = 1; i < chunks.size(); i++) {
            byte[] temp = BusinessLocalPublicUtils.base64decode((String) chunks.get(i));
            if (temp == null || temp.length == 0) {
                failed[0] = true;
                rsa.sendBatchError(i, "0X00400000");
                // Returning stops the loop, but chunks before index i have already been sent for
                // signing.
                return;
            }

            // PKCS#1 v1.5 padding leaves at most (key bytes - 11) bytes of data
            if (temp.length > (keyBits >> 3) - 11) {
                failed[0] = true;
                rsa.sendBatchError(i, "0X00430000");
                return;
            }
            RequestMethodRSA.signBatchItemFor(rsa, i, keyBits, appId, packageName, secretKey, userId, pin, temp, new RsaChunkItemListener(this));
        }
    }

    @Override
    public void onError(int code, String error) {
        // A failure reported from outside the loop marks the whole batch failed and passes code
        // and message on unchanged.
        failed[0] = true;
        rsa.sendBatchError(code, error);
    }

    final RequestMethodRSA rsa;
    final List chunks;
    final HashMap results;
    /**
     * Kept as a one-element array so that a flag set here is seen by every listener that shares
     * it.
     */
    final boolean[] failed;
    final String userId;
    final String pin;
    final String appId;
    final String secretKey;
    final String packageName;
    final int keyBits;
}
