/*
 * Collects SM2 signing outcomes per chunk into a shared Sm2ChunkListener and, through
 * RequestMethodSM2, reports the batch signature result once all chunks have answered, or the
 * signing error on the first failure.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class Sm2ChunkItemListener implements SdkErrorListener {
    Sm2ChunkItemListener(Sm2ChunkListener listener) {
        this.chunkListener = listener;
    }

    @Override
    public void onErrorCode(int code, String error) {
        chunkListener.results.put(String.valueOf(code), error);
        // A batch that has already failed keeps storing entries but never reports success.
        if (!chunkListener.failed[0]) {
            if (chunkListener.results.size() == chunkListener.chunks.size()) {
                RequestMethodSM2.sendBatchSignResult(chunkListener.sm, chunkListener.results);
            }
        }
    }

    @Override
    public void onError(int code, String error) {
        if (!chunkListener.failed[0]) {
            chunkListener.failed[0] = true;
            RequestMethodSM2.sendBatchSignError(chunkListener.sm, code, error);
        }
    }

    final Sm2ChunkListener chunkListener;
}
