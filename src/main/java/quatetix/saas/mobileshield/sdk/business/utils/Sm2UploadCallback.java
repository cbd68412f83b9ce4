/*
 * Second step of the SM2 pin change, run when the server accepts the current pin. It reads the
 * stored random value with a tag built from the old pin. It then asks the server to replace the
 * old pin hash with one from the new pin. The recovered value goes to Sm2UploadResultCallback,
 * which stores it again under the new pin.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class Sm2UploadCallback implements SocketDataListener {

    Sm2UploadCallback(Sm2KeyInfoListener keyInfoListener, String pinHash) {
        this.keyInfoListener = keyInfoListener;
        this.pinHash = pinHash;
    }

    @Override
    public void onRawData(Object o) {
        // The old pin's tag is the only way to read the stored value back before it is re-saved.
        String secret = keyInfoListener.sm.makeKeyTag(keyInfoListener.pin, keyInfoListener.userId);
        String uploadSecret = RequestMethodSM2.readRandomWithoutId(keyInfoListener.sm, keyInfoListener.userId, secret);
        // An empty or non-base64 value stops the change before any change request goes out.
        if (uploadSecret.isEmpty() || BusinessLocalPublicUtils.base64decode(uploadSecret) == null) {
            RequestMethodSM2.sendBaseResult(keyInfoListener.sm, 101, "0X00400000");
            return;
        }
        String newSecret = keyInfoListener.sm.sm3Base64Concat(keyInfoListener.newPin, keyInfoListener.userId);
        SocketRequestSender socketSender = new SocketRequestSender(keyInfoListener.sm.context);
        socketSender.changeSm2Pin(keyInfoListener.appId, keyInfoListener.packageName, keyInfoListener.secretKey,
                keyInfoListener.userId, pinHash, newSecret,
                BusinessLocalPublicUtils.getId(keyInfoListener.sm.context, keyInfoListener.userId), new Sm2UploadResultCallback(this, uploadSecret));
    }

    @Override
    public void onSocketData(SocketResponseForm.SocketResponseData res) {
        // A server-side error from the pin check is passed on as result 101.
        RequestMethodSM2.sendBaseResult(keyInfoListener.sm, 101, res.result);
    }

    final Sm2KeyInfoListener keyInfoListener;
    final String pinHash;
}
