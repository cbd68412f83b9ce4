/*
 * Starts an RSA pin change once the server returns key info. The pin is checked with the server
 * only if the returned public key equals the expected one and a local RSA key of the given length
 * exists for the user. After that, the flow moves to RsaUploadCallback and then
 * RsaUploadResultCallback. Both read this object's fields to reach the pins, ids and key length.
 * Every failure is reported as result 111 with an error string.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class RsaKeyInfoListener implements IInfoListener {

    RsaKeyInfoListener(RequestMethodRSA rsa, String expectedKey, String userId, int keyLength, String pin, String appId, String packageName, String secretKey, String newPin) {
        this.rsa = rsa;
        this.expectedKey = expectedKey;
        this.userId = userId;
        this.keyLength = keyLength;
        this.pin = pin;
        this.appId = appId;
        this.packageName = packageName;
        this.secretKey = secretKey;
        this.newPin = newPin;
    }


    @Override
    public void onError(String error) {
        RequestMethodRSA.sendBaseMessageFor(rsa, 111, error);
    }

    @Override
    public void onSuccess(InfoBaseDataBean data) {
        // A null public key in the response fails this equals test and is reported as a key
        // mismatch.
        if (expectedKey.equals(data.info.publicKey)) {
            if (BusinessLocalPublicUtils.localKeyExist(rsa.context, userId, "RSA", keyLength)) {
                // The pin hash sent to the server comes from digestConcatFor. The later steps use
                // pinDigestFor on the same pin for local storage.
                String pinHash = RequestMethodRSA.digestConcatFor(rsa, pin, userId);
                SocketRequestSender socketSender = new SocketRequestSender(rsa.context);
                socketSender.checkRsaPin(keyLength, appId, packageName, secretKey,
                        userId, pinHash,
                        BusinessLocalPublicUtils.getId(rsa.context, userId), new RsaUploadCallback(this, pinHash));

            } else {
                RequestMethodRSA.sendBaseMessageFor(rsa, 111, "0X00320000");
            }
        } else {
            RequestMethodRSA.sendBaseMessageFor(rsa, 111, "0X00330000");
        }
    }

    final RequestMethodRSA rsa;
    final String expectedKey;
    final String userId;
    final int keyLength;
    final String pin;
    final String appId;
    final String packageName;
    final String secretKey;
    /**
     * Read only after the server has accepted the current pin.
     */
    final String newPin;
}
