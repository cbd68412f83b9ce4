package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;

class RsaUploadResultCallback implements SocketDataListener {

    RsaUploadResultCallback(RsaUploadCallback Rsa, String random) {
        this.uploadCallback = Rsa;
        this.denRandom = random;
    }

    @Override
    public void onRawData(Object o) {
        String secret = RequestMethodRSA.digestConcat(uploadCallback.keyInfoListener.rsa, uploadCallback.keyInfoListener.secret, uploadCallback.keyInfoListener.userId);
        boolean ret = RequestMethodRSA.saveEncryptedDenRandom(uploadCallback.keyInfoListener.rsa,
                uploadCallback.keyInfoListener.userId,
                secret,
                denRandom,
                BusinessLocalPublicUtils.getId(uploadCallback.keyInfoListener.rsa.context, uploadCallback.keyInfoListener.userId),
                uploadCallback.keyInfoListener.keyLength);
        if (ret) {
            RequestMethodRSA.sendErrorMessage(uploadCallback.keyInfoListener.rsa, 110, "");
        } else {
            RequestMethodRSA.sendErrorMessage(uploadCallback.keyInfoListener.rsa, 111, "0X00300000");
        }
    }

    @Override
    public void onSocketData(SocketResponseForm.SocketResponseData res) {
        RequestMethodRSA.sendErrorMessage(uploadCallback.keyInfoListener.rsa, 111, res.result);
    }

    final RsaUploadCallback uploadCallback;
    final String denRandom;
}
