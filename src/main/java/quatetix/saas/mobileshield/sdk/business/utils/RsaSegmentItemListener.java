/*
 * Does the same batch bookkeeping for RSA segments: every segment reports to one shared
 * RsaSegmentListener, whose results map and failed flag decide when the batch completes.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;

class RsaSegmentItemListener implements SdkErrorListener {

    RsaSegmentItemListener(RsaSegmentListener listener) {
        this.segmentListener = listener;
    }

    @Override
    public void onErrorCode(int code, String error) {
        // Entries are keyed by the code as text, so a repeated code replaces an entry and the
        // count stays short of the segment total.
        segmentListener.results.put(String.valueOf(code), error);
        if (!segmentListener.failed[0]) {
            if (segmentListener.results.size() == segmentListener.chunks.size()) {
                RequestMethodRSA.sendBatchSuccessFor(segmentListener.rsa, segmentListener.results);
            }
        }
    }

    @Override
    public void onError(int code, String error) {
        if (!segmentListener.failed[0]) {
            segmentListener.failed[0] = true;
            segmentListener.rsa.sendBatchError(code, error);
        }
    }

    final RsaSegmentListener segmentListener;
}
