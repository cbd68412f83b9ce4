package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;

class Sm2KeyInfoListener implements IInfoListener {

    Sm2KeyInfoListener(RequestMethodSM2 sm, String expectedKey, String userId, String pin, String appId, String appKey, String tenantId, String secret) {
        this.sm = sm;
        this.expectedKey = expectedKey;
        this.userId = userId;
        this.pin = pin;
        this.appId = appId;
        this.appKey = appKey;
        this.tenantId = tenantId;
        this.secret = secret;
    }


    @Override
    public void onError(String error) {
        RequestMethodSM2.sendBaseResult(sm, 101, error);
    }

    @Override
    public void onSuccess(InfoBaseDataBean data) {
        if (expectedKey.equals(data.info.publicKey)) {
            if (BusinessLocalPublicUtils.localKeyExist(sm.context, userId, "SM2", 256)) {
                String newSecret = sm.sm3Base64Concat(pin, userId);
                SocketRequestSender socketSender = new SocketRequestSender(sm.context);
                socketSender.checkSm2Pin(appId, appKey, tenantId, userId, newSecret,
                        BusinessLocalPublicUtils.getId(sm.context, userId), new Sm2UploadCallback(this, newSecret));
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
    final String appKey;
    final String tenantId;
    final String secret;
}
