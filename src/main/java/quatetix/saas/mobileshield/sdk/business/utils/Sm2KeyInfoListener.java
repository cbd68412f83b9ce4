/*
 * Starts an SM2 pin change once the server returns key info. The pin is checked with the server
 * only if the returned public key matches the expected one and a local SM2 key exists for the
 * user. The flow then continues in Sm2UploadCallback and Sm2UploadResultCallback, which read this
 * object's fields. Every failure is reported as result 101 with an error string.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class Sm2KeyInfoListener implements IInfoListener {

    Sm2KeyInfoListener(RequestMethodSM2 sm, String expectedKey, String userId, String pin, String appId, String packageName, String secretKey, String newPin) {
        this.sm = sm;
        this.expectedKey = expectedKey;
        this.userId = userId;
        this.pin = pin;
        this.appId = appId;
        this.packageName = packageName;
        this.secretKey = secretKey;
        this.newPin = newPin;
    }


    @Override
    public void onError(String error) {
        RequestMethodSM2.sendBaseResult(sm, 101, error);
    }

    @Override
    public void onSuccess(InfoBaseDataBean data) {
        // A null public key in the response fails this test and is reported as a key mismatch.
        if (expectedKey.equals(data.info.publicKey)) {
            // The SM2 key size is fixed at 256, so unlike the RSA path no key length is carried.
            if (BusinessLocalPublicUtils.localKeyExist(sm.context, userId, "SM2", 256)) {
                // The hash sent to the server comes from sm3Base64Concat. The later steps use
                // makeKeyTag on the same pin for local storage.
                String pinHash = sm.sm3Base64Concat(pin, userId);
                SocketRequestSender socketSender = new SocketRequestSender(sm.context);
                socketSender.checkSm2Pin(appId, packageName, secretKey, userId, pinHash,
                        BusinessLocalPublicUtils.getId(sm.context, userId), new Sm2UploadCallback(this, pinHash));
            } else {
                RequestMethodSM2.sendBaseResult(sm, 101, "0X00320000");
            }
        } else {
            RequestMethodSM2.sendBaseResult(sm, 101, "0X00330000");

        }
    }

    final RequestMethodSM2 sm;
    final String expectedKey;
    final String userId;
    final String pin;
    final String appId;
    final String packageName;
    final String secretKey;
    final String newPin;
}
