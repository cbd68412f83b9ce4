/*
 * Last step of the RSA pin change, run after the server accepts the new pin. It saves the
 * recovered random value again under a secret derived from the new pin, for the user's id and key
 * length. Result 110 with an empty message means the change is complete. Result 111 carries an
 * error string.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;

class RsaUploadResultCallback implements SocketDataListener {

    RsaUploadResultCallback(RsaUploadCallback uploadCallback, String denRandom) {
        this.uploadCallback = uploadCallback;
        this.denRandom = denRandom;
    }

    @Override
    public void onRawData(Object o) {
        String secret = RequestMethodRSA.pinDigestFor(uploadCallback.keyInfoListener.rsa, uploadCallback.keyInfoListener.newPin, uploadCallback.keyInfoListener.userId);
        // The secret comes from pinDigestFor on the new pin, the same derivation the previous step
        // applied to the old pin to read the value.
        boolean ret = RequestMethodRSA.saveEncryptedDenRandomFor(uploadCallback.keyInfoListener.rsa,
                uploadCallback.keyInfoListener.userId,
                secret,
                denRandom,
                BusinessLocalPublicUtils.getId(uploadCallback.keyInfoListener.rsa.context, uploadCallback.keyInfoListener.userId),
                uploadCallback.keyInfoListener.keyLength);
        if (ret) {
            RequestMethodRSA.sendBaseMessageFor(uploadCallback.keyInfoListener.rsa, 110, "");
        } else {
            RequestMethodRSA.sendBaseMessageFor(uploadCallback.keyInfoListener.rsa, 111, "0X00300000");
        }
    }

    @Override
    public void onSocketData(SocketResponseForm.SocketResponseData res) {
        // A server-side error from the change request is passed on as result 111.
        RequestMethodRSA.sendBaseMessageFor(uploadCallback.keyInfoListener.rsa, 111, res.result);
    }

    final RsaUploadCallback uploadCallback;
    /**
     * Base64 value recovered with the old pin, already checked as decodable before this object was
     * built.
     */
    final String denRandom;
}
