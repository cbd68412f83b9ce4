package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

/**
 * 同步接口工具类(RSA接口)
 */
public class SyncBusinessModelRSAimpl extends SyncBusinessModel {

    /**
     * One request helper per model instance, built from the constructor's Context.
     */
    private final RequestMethodRSA requestMethod;
    private final String userId;
    private final String appId;
    private final String packageName;
    /**
     * Null when the three-argument constructor is used.
     */
    private Map<String, String> extras = null;

    /**
     * SIMPlE设置userId 和appId
     *
     * @param context
     * @param userId
     * @param appId
     */
    public SyncBusinessModelRSAimpl(Context context, final String userId, final String appId) {
        // Delegates with no extra headers.
        this(context, userId, appId, null);
    }

    /**
     * 设置userId 和appId 同时为请求设置拓展请求头 extras
     *
     * @param context
     * @param userId
     * @param appId
     * @param extras
     */
    public SyncBusinessModelRSAimpl(Context context, final String userId, final String appId, Map<String, String> extras) {
        requestMethod = new RequestMethodRSA(context);
        this.userId = userId;
        this.appId = appId;
        // Resolved once at construction and reused for every request.
        packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.extras = extras;
    }

    /**
     * 密钥是否存在
     *
     * @param keyType
     * @param keyId
     * @return
     */
    @Override
    public String keyExist(final int keyType, final String keyId) throws SyncMobileShieldException {
        // Only this call and changePin apply extras through setHeaders. Other requests here do not
        // call setHeaders.
        return requestMethod.setHeaders(extras).verifyPublicKey(keyId, userId, appId, keyType);
    }

    /**
     * 检查PIN是否可以通过校验
     */
    @Override
    public boolean checkPin(final int keyType, final String keyId, final String inPassword) throws SyncMobileShieldException {
        // The argument order is user, package, app, key type, key ID, then PIN; it differs from
        // this method's own parameter order.
        return requestMethod.checkPin(userId, packageName, appId, keyType, keyId, inPassword);
    }

    /**
     * 签名
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param pin    服务器分发Pin
     * @param data    待签名数据
     * @return
     */
    @Override
    public String sign(final int keyType, final String keyId, final String pin, final byte[] data) throws SyncMobileShieldException {
        // data is sent as given; this method does no hashing before the call.
        return requestMethod.signDataRsa(userId, packageName, appId, keyType, keyId, pin, data);
    }

    /**
     * 本地离线对签名值验证
     *
     * @param keyType  密钥类型
     * @param keyId    密钥ID
     * @param data     待验签原文
     * @param signData 签名值
     * @return
     */
    @Override
    public boolean localVerify(final int keyType, final String keyId, final byte[] data, final String signData) throws SyncMobileShieldException {
        // signData arrives as Base64 text and is decoded before verifying. Local verification
        // needs no user or app identifiers.
        return requestMethod.verifySignature(keyType, keyId, data, BusinessLocalPublicUtils.base64decode(signData));
    }

    /**
     * 服务器在线对签名验证
     *
     * @param keyType  密钥类型
     * @param keyId    密钥ID
     * @param data     待验签原文
     * @param signData 签名值
     * @return
     */
    @Override
    public boolean serverVerify(final int keyType, final String keyId, final byte[] data, final String signData) throws SyncMobileShieldException {
        // Same Base64 decoding as localVerify, but sends the user, package and app identifiers
        // with the request.
        return requestMethod.serverVerify(userId, packageName, appId, keyType, keyId, data, BusinessLocalPublicUtils.base64decode(signData));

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
        return requestMethod.generateKey(userId, packageName, appId, keyType, keyId, pin, keyAlgorithm);
    }

    /**
     * 生成CSR请求
     *
     * @param keyType  密钥类型
     * @param pin     用户密钥的激活pin码
     * @param commName 证书使用者域
     * @param keyId     密钥ID
     * @return
     */
    @Override
    public String generateCSR(final int keyType, final String pin, final String commName, final String keyId, final String checkCode) throws SyncMobileShieldException {
        return requestMethod.generateCsr(this.userId, packageName, appId, keyType, keyId, pin, commName, checkCode);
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
        // Encryption uses only the key type and ID, with no PIN or user context.
        return requestMethod.encrypt(keyType, keyId, data);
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
        // keyType comes before userId here, unlike the other request calls. Keep this order when
        // editing.
        return requestMethod.decryptData(keyType, userId, packageName, appId, keyId, pin, data);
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
        return requestMethod.setHeaders(extras).changePin(keyType, userId, packageName, appId, keyId, oldPin, newPin);
    }

    /***
     * 获取公钥数据
     * @param keyType
     * @param keyId
     * @return
     */
    @Override
    public String getPublicKey(int keyType, String keyId) throws SyncMobileShieldException {
        return requestMethod.getPublicKey(keyType, keyId);
    }

    /**
     * 验证证书请求签名是否正确
     *
     * @param cert
     * @return
     */
    @Override
    public boolean certVerifySignature(byte[] cert, byte[] data, byte[] sign, int mdOid) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
        // The hash algorithm ID is passed through unchanged as the last argument.
        return requestMethod.verifyWithCertificate(cert, data, sign, mdOid);
    }
}
