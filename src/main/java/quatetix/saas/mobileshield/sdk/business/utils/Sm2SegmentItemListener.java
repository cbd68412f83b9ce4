/*
 * Tracks one SM2 signing segment against a shared Sm2SegmentListener, whose results map and failed
 * flag all segments update, so the call that completes the set or first fails sends the batch
 * outcome.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class Sm2SegmentItemListener implements SdkErrorListener {

    Sm2SegmentItemListener(Sm2SegmentListener listener) {
        this.segmentListener = listener;
    }

    @Override
    public void onErrorCode(int code, String error) {
        segmentListener.results.put(String.valueOf(code), error);
        if (!segmentListener.failed[0]) {
            if (segmentListener.results.size() == segmentListener.chunks.size()) {
                RequestMethodSM2.sendBatchSignResult(segmentListener.sm, segmentListener.results);
            }
        }
    }

    @Override
    public void onError(int code, String error) {
        // Because the failed array is shared, every segment listener sees the flag set here, so
        // only the first error is sent.
        if (!segmentListener.failed[0]) {
            segmentListener.failed[0] = true;
            RequestMethodSM2.sendBatchSignError(segmentListener.sm, code, error);
        }
    }

    final Sm2SegmentListener segmentListener;
}
