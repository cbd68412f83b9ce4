/*
 * Second step of the RSA pin change, run when the server answers the pin check. It reads the
 * stored random value with a secret derived from the old pin. It then asks the server to replace
 * the old pin hash with one built from the new pin. The recovered value goes to
 * RsaUploadResultCallback, which stores it again under the new pin.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class RsaUploadCallback implements SocketDataListener {

    RsaUploadCallback(RsaKeyInfoListener keyInfoListener, String pinHash) {
        this.keyInfoListener = keyInfoListener;
        this.pinHash = pinHash;
    }

    @Override
    public void onRawData(Object o) {
        // The old pin is needed here because only its derived secret can read the stored value
        // back.
        String secret = RequestMethodRSA.pinDigestFor(keyInfoListener.rsa, keyInfoListener.pin, keyInfoListener.userId);
        String uploadSecret = RequestMethodRSA.extractDenRandomFor(keyInfoListener.rsa, keyInfoListener.userId, secret, keyInfoListener.keyLength);
        // An empty or non-base64 value stops the change before any change request is sent.
        if (uploadSecret.isEmpty() || BusinessLocalPublicUtils.base64decode(uploadSecret) == null) {
            RequestMethodRSA.sendBaseMessageFor(keyInfoListener.rsa, 111, "0X00400000");
            return;
        }
        String newSecret = RequestMethodRSA.digestConcatFor(keyInfoListener.rsa, keyInfoListener.newPin, keyInfoListener.userId);
        SocketRequestSender socketSender = new SocketRequestSender(keyInfoListener.rsa.context);
        // The old pin hash from the check step is sent along with the new one.
        socketSender.changeRsaPin(keyInfoListener.keyLength, keyInfoListener.appId, keyInfoListener.packageName,
                keyInfoListener.secretKey, keyInfoListener.userId,
                pinHash, newSecret, BusinessLocalPublicUtils.getId(keyInfoListener.rsa.context, keyInfoListener.userId), new RsaUploadResultCallback(this, uploadSecret));
    }

    @Override
    public void onSocketData(SocketResponseForm.SocketResponseData res) {
        // A server-side error from the check is passed on as result 111 with the server's result
        // text.
        RequestMethodRSA.sendBaseMessageFor(keyInfoListener.rsa, 111, res.result);
    }

    final RsaKeyInfoListener keyInfoListener;
    final String pinHash;
}
