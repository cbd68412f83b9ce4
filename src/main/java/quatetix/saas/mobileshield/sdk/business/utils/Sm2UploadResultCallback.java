/*
 * Last step of the SM2 pin change, run after the server accepts the new pin. It stores the
 * recovered random value again under a tag built from the new pin and the user's id. Result 100
 * with an empty message means success. Result 101 carries an error string.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;

class Sm2UploadResultCallback implements SocketDataListener {

    Sm2UploadResultCallback(Sm2UploadCallback uploadCallback, String denRandom) {
        this.uploadCallback = uploadCallback;
        this.denRandom = denRandom;
    }

    @Override
    public void onRawData(Object o) {
        // Built with makeKeyTag, the same function the previous step applied to the old pin.
        String uploadTag = uploadCallback.keyInfoListener.sm.makeKeyTag(uploadCallback.keyInfoListener.newPin,
                uploadCallback.keyInfoListener.userId);
        boolean ret = RequestMethodSM2.storeEncryptedRandom(uploadCallback.keyInfoListener.sm,
                uploadCallback.keyInfoListener.userId,
                uploadTag,
                denRandom,
                BusinessLocalPublicUtils.getId(uploadCallback.keyInfoListener.sm.context, uploadCallback.keyInfoListener.userId));
        if (ret) {
            RequestMethodSM2.sendBaseResult(uploadCallback.keyInfoListener.sm, 100, "");
        } else {
            RequestMethodSM2.sendBaseResult(uploadCallback.keyInfoListener.sm, 101, "0X00300000");
        }
    }

    @Override
    public void onSocketData(SocketResponseForm.SocketResponseData res) {
        // A server-side error from the change request is passed on as result 101.
        RequestMethodSM2.sendBaseResult(uploadCallback.keyInfoListener.sm, 101, res.result);
    }

    final Sm2UploadCallback uploadCallback;
    /**
     * Base64 value read with the old pin and checked as decodable before this object was built.
     */
    final String denRandom;
}
