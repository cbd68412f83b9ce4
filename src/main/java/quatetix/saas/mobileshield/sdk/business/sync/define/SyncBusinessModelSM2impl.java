package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

/**
 * 同步接口工具类(SM2接口)
 */
public class SyncBusinessModelSM2impl extends SyncBusinessModel {

    /**
     * Same state as the RSA model, but backed by the SM2 request helper.
     */
    private final RequestMethodSM2 requestMethod;
    private final String userId;
    private final String appId;
    private final String packageName;
    /**
     * Null when the three-argument constructor is used.
     */
    private Map<String, String> extras = null;

    public SyncBusinessModelSM2impl(Context context, final String userId, final String appId) {
        this(context, userId, appId, null);
    }

    public SyncBusinessModelSM2impl(Context context, final String userId, final String appId, Map<String, String> extras) {
        requestMethod = new RequestMethodSM2(context);
        this.userId = userId;
        this.appId = appId;
        // Resolved once at construction and reused for every request.
        packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.extras = extras;
    }

    /**
     * 密钥是否存在
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @return
     */
    @Override
    public String keyExist(final int keyType, final String keyId) throws SyncMobileShieldException {
        // keyType is not passed on; the SM2 lookup takes only the key, user and app IDs. Extras
        // are applied here and in changePin only.
        return requestMethod.setHeaders(extras).getVerifiedPublicKey(keyId, userId, appId);
    }

    /**
     * 检查PIN是否可以通过校验
     */
    @Override
    public boolean checkPin(int keyType, final String keyId, String inPassword) throws SyncMobileShieldException {
        // keyType is not forwarded; SM2 PIN checks depend only on the key ID.
        return requestMethod.checkPinSync(userId, packageName, appId, keyId, inPassword);
    }

    /**
     * 签名
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param pin    服务器分发Pin
     * @param dgst    待签名数据
     * @return
     */
    @Override
    public String sign(final int keyType, final String keyId, final String pin, final byte[] dgst) throws SyncMobileShieldException {
        // dgst is forwarded unchanged.
        return requestMethod.sealDataSync(this.userId, packageName, appId, keyId, pin, dgst);
    }

    /**
     * 本地离线验签
     *
     * @param keyType  密钥类型
     * @param keyId    密钥ID
     * @param data     待验签原文
     * @param signData 签名值
     * @return
     */
    @Override
    public boolean localVerify(final int keyType, final String keyId, final byte[] data, final String signData) throws SyncMobileShieldException {
        // signData is Base64 text and is decoded before local verification.
        return requestMethod.localVerifySync(keyId, data, BusinessLocalPublicUtils.base64decode(signData));
    }

    /**
     * 服务器在线验签
     *
     * @param keyType  密钥类型
     * @param keyId    密钥ID
     * @param data     待验签原文
     * @param signData 签名值
     * @return
     */
    @Override
    public boolean serverVerify(final int keyType, final String keyId, final byte[] data, final String signData) throws SyncMobileShieldException {
        // The decoded signature is sent with the user, package and app identifiers.
        return requestMethod.serverVerifySync(this.userId, packageName, appId, keyId, data, BusinessLocalPublicUtils.base64decode(signData));
    }

    /**
     * 分割生成密钥
     *
     * @param keyType      密钥类型
     * @param pin          服务器分发Pin
     * @param keyAlgorithm 密钥算法
     * @return
     */
    @Override
    public String generateKey(final int keyType, final String pin, final String keyAlgorithm, final String keyId) throws SyncMobileShieldException {
        // keyType is not forwarded; keyAlgorithm is passed through as given.
        return requestMethod.generateKeySync(this.userId, packageName, appId, keyId, pin, keyAlgorithm);
    }

    /**
     * 生成CSR请求
     *
     * @param keyType  密钥类型
     * @param pin      用户密钥的激活pin码
     * @param commName 证书使用者域
     * @param keyId     密钥ID
     * @return
     */
    @Override
    public String generateCSR(final int keyType, final String pin, final String commName, final String keyId, final String checkCodeJson) throws SyncMobileShieldException {
        return requestMethod.generateCsr(userId, packageName, appId, keyId, pin, commName, checkCodeJson);
    }

    /**
     * 加密
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param data    待加密数据
     * @return
     */
    @Override
    public byte[] encData(final int keyType, final String keyId, final byte[] data) throws SyncMobileShieldException {
        // Encryption uses only the key ID, with no PIN or user context.
        return requestMethod.encryptWithKey(keyId, data);
    }

    /**
     * 解密
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param pin    服务器分发Pin
     * @param data    待解密数据
     * @return
     */
    @Override
    public byte[] decData(final int keyType, final String keyId, final String pin, final byte[] data) throws SyncMobileShieldException {
        // Decryption sends the PIN together with the user, package and app identifiers.
        return requestMethod.decryptWithServer(userId, packageName, appId, keyId, pin, data);
    }

    /**
     * 更换密钥password
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param oldPin 服务器分发旧Pin
     * @param newPin 服务器分发新Pin
     * @return
     */
    @Override
    public boolean changePin(final int keyType, final String keyId, final String oldPin, final String newPin) throws SyncMobileShieldException {
        // Applies extras before the PIN change, as keyExist does.
        return requestMethod.setHeaders(extras).changePinSync(userId, packageName, appId, keyId, oldPin, newPin);
    }

    /***
     * 获取公钥的方法
     * @param keyType
     * @param keyId
     * @return
     */
    @Override
    public String getPublicKey(final int keyType, final String keyId) throws SyncMobileShieldException {
        // keyType is not forwarded; the key ID alone selects the public key.
        return requestMethod.getPublicKey(keyId);
    }

    /***
     * 验证证书请求是否签名正确
     * @param cert
     * @param sign
     * @param sigobj
     * @param mdID
     * @return
     * @throws SdkException
     */
    @Override
    public boolean certVerifySignature(byte[] cert, byte[] sigobj, byte[] sign, int mdID) throws SdkException {
        // Static call that does not take mdID. The data argument (sigobj) comes before the
        // signature, the same order as this method's own parameters.
        return RequestMethodSM2.verifyCertSignature(cert, sigobj, sign);
    }

}
