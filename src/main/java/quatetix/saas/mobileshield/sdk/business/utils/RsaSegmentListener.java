/*
 * Continues an RSA PKCS#7 batch signing run. It stores the result passed to onErrorCode and
 * finishes at once when the batch has one chunk. Otherwise it decodes each later chunk and passes
 * it to signPkcs7BatchItem, together with the certificate alias and hash algorithm. Each call gets
 * an RsaSegmentItemListener tied to this object. Unlike the raw RSA path, chunk length is not
 * checked against the key size here. The results map and failed flag are shared by reference with
 * the item listeners.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class RsaSegmentListener implements SdkErrorListener {

    RsaSegmentListener(RequestMethodRSA rsa, HashMap results, List chunks, boolean[] failed, String appId, String packageName, String secretKey, int keyBits, String userId, String pin, String certAlias, String hashAlgorithm) {
        this.rsa = rsa;
        this.results = results;
        this.chunks = chunks;
        this.failed = failed;
        this.appId = appId;
        this.packageName = packageName;
        this.secretKey = secretKey;
        this.keyBits = keyBits;
        this.userId = userId;
        this.pin = pin;
        this.certAlias = certAlias;
        this.hashAlgorithm = hashAlgorithm;
    }

    @Override
    public void onErrorCode(int code, String error) {
        // The result is stored before the size test, so a single-chunk batch still reports it.
        results.put(String.valueOf(code), error);
        if (1 == chunks.size()) {
            results.put(String.valueOf(code), error);
            RequestMethodRSA.sendBatchSuccessFor(rsa, results);
            return;
        }
        // Index 0 is skipped. An empty or undecodable chunk ends the loop with its index as the
        // error code, but earlier chunks have already been sent.
        for (int i = 1; i < chunks.size(); i++) {
            byte[] temp = BusinessLocalPublicUtils.base64decode((String) chunks.get(i));
            if (temp == null || temp.length == 0) {
                failed[0] = true;
                rsa.sendBatchError(i, "0X00400000");
                return;
            }
            rsa.signPkcs7BatchItem(i, appId, packageName, secretKey, keyBits, userId, pin, temp, certAlias, hashAlgorithm, new RsaSegmentItemListener(this));
        }

    }

    @Override
    public void onError(int code, String error) {
        // Any failure from outside the loop marks the whole batch failed and forwards code and
        // message as they are.
        failed[0] = true;
        rsa.sendBatchError(code, error);
    }

    final RequestMethodRSA rsa;
    final HashMap results;
    final List chunks;
    /**
     * A one-element array, so the flag is shared with every item listener built from this object.
     */
    final boolean[] failed;
    final String userId;
    final String pin;
    final String appId;
    final String secretKey;
    final String packageName;
    final String certAlias;
    final int keyBits;
    final String hashAlgorithm;
}
