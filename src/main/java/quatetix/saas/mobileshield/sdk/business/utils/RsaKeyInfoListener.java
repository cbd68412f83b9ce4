package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class RsaKeyInfoListener implements IInfoListener {

    RsaKeyInfoListener(RequestMethodRSA rsa, String expectedKey, String userId, int keyLength, String pin, String appId, String appKey, String tenantId, String secret) {
        this.rsa = rsa;
        this.expectedKey = expectedKey;
        this.userId = userId;
        this.keyLength = keyLength;
        this.pin = pin;
        this.appId = appId;
        this.appKey = appKey;
        this.tenantId = tenantId;
        this.secret = secret;
    }


    @Override
    public void onError(String error) {
        RequestMethodRSA.sendBaseMessageFor(rsa, 111, error);
    }

    @Override
    public void onSuccess(InfoBaseDataBean data) {
        if (expectedKey.equals(data.info.publicKey)) {
            if (BusinessLocalPublicUtils.localKeyExist(rsa.context, userId, "RSA", keyLength)) {
                String newSecret = RequestMethodRSA.digestConcatFor(rsa, pin, userId);
                SocketRequestSender socketSender = new SocketRequestSender(rsa.context);
                socketSender.checkRsaPin(keyLength, appId, appKey, tenantId,
                        userId, newSecret,
                        BusinessLocalPublicUtils.getId(rsa.context, userId), new RsaUploadCallback(this, newSecret));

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
    final String appKey;
    final String tenantId;
    final String secret;
}
