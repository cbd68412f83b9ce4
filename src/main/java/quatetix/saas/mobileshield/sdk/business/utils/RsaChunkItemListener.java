/*
 * Feeds each RSA chunk's outcome into state shared through an RsaChunkListener and reports the
 * batch: success when the results map holds one entry per chunk, or an error on the first failure.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class RsaChunkItemListener implements SdkErrorListener {
    RsaChunkItemListener(RsaChunkListener listener) {
        this.chunkListener = listener;
    }

    @Override
    public void onErrorCode(int code, String error) {
        chunkListener.results.put(String.valueOf(code), error);
        if (!chunkListener.failed[0]) {
            if (chunkListener.results.size() == chunkListener.chunks.size()) {
                RequestMethodRSA.sendBatchSuccessFor(chunkListener.rsa, chunkListener.results);
            }
        }
    }

    @Override
    public void onError(int code, String error) {
        if (!chunkListener.failed[0]) {
            // Setting the shared flag before sending keeps later failures from reporting again and
            // stops later results from reporting success.
            chunkListener.failed[0] = true;
            chunkListener.rsa.sendBatchError(code, error);
        }
    }

    final RsaChunkListener chunkListener;
}
