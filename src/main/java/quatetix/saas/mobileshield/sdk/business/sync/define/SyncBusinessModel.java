package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * Subclasses implement the key operations (existence check, PIN, sign, verify, key generation,
 * CSR, encrypt/decrypt, PIN change). The concrete helpers below all pass straight to CryptoUtils
 * and keep no state, so they behave the same in every subclass.
 */
public abstract class SyncBusinessModel {
    /**
     * 密钥是否存在
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @return
     */
    public abstract String keyExist(int keyType, String keyId) throws SyncMobileShieldException;

    /**
     * 校验pin
     *
     * @param keytype    密钥类型
     * @param keyId      密钥ID
     * @param inPassword
     * @return
     */
    public abstract boolean checkPin(int keytype,
                                     String keyId, String inPassword) throws SyncMobileShieldException;

    /**
     * 签名
     *
     * @param keytype
     * @param keyId
     * @param data
     * @return
     */
    public abstract String sign(int keytype, String keyId, String pin, byte[] data) throws SyncMobileShieldException;

    /**
     * 本地验签
     *
     * @param keyType
     * @param keyId
     * @param data
     * @return
     */
    public abstract boolean localVerify(int keyType,
                                        String keyId, byte[] data, String signData) throws SyncMobileShieldException;

    /**
     * 服务器验签
     *
     * @param keyType 密钥类型
     * @param keyId   密钥ID
     * @param data    原文
     * @return
     */
    public abstract boolean serverVerify(int keyType,
                                         String keyId, byte[] data, String signData) throws SyncMobileShieldException;

    /**
     * 获取密钥
     *
     * @param keytype      密钥类型
     * @param pin          密钥密码
     * @param keyAlgorithm 密钥算法
     * @return
     */
    public abstract String generateKey(int keytype, String pin, String keyAlgorithm, String keyId) throws SyncMobileShieldException;

    /**
     * 抽象方法，生成证书请求
     *
     * @param keyType  密钥类型
     * @param pin      服务器分配pin
     * @param commName 生成的证书请求的公共名称
     * @param keyId    对应公钥ID
     * @return
     * @throws SyncMobileShieldException 失败时会抛出异常
     */
    public abstract String generateCSR(int keyType, String pin, String commName, String keyId, String checkCodeJson) throws SyncMobileShieldException;

    /**
     * 对数据进行加密
     *
     * @param keyType
     * @param keyId
     * @param data
     * @return
     */
    public abstract byte[] encData(int keyType, String keyId, byte[] data) throws SyncMobileShieldException;

    /**
     * 对数据进行解密
     *
     * @param keyType
     * @param keyId
     * @param data
     * @return
     */
    public abstract byte[] decData(int keyType, String keyId, String pin, byte[] data) throws SyncMobileShieldException;

    /**
     * 修改或者同步密码
     *
     * @param keyType
     * @param keyId
     * @param oldPin
     * @param newPin
     * @return
     */
    public abstract boolean changePin(int keyType, String keyId, String oldPin, String newPin) throws SyncMobileShieldException;

    /***
     * 验证证书请求是否签名正确
     * @param realCert 证书
     * @param data 原文数据
     * @param signData 签名数据
     * @param hashAlgID 摘要算法
     * @return
     */
    public abstract boolean certVerifySignature(byte[] realCert, byte[] data, byte[] signData, int hashAlgID) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException;

    /**************************************sync local method*************************************/
    /**
     * 编码HASH算法与HASH结果
     *
     * @param digest  原文的HASH结果值
     * @param hashAlg HASH算法
     * @return
     * @throws IOException 产生异常则会抛出到上层
     */
    public byte[] encodeDigestValue(byte[] digest, String hashAlg) throws IOException {
        // Takes an already computed digest, not the original data. The hashAlg name must be one
        // CryptoUtils can map to an algorithm identifier.
        return CryptoUtils.encodeDigestInfo(digest, hashAlg);
    }

    /**
     * 计算HASH值
     *
     * @param oriData 原文
     * @param hashAlg HASH算法
     * @return
     * @throws NoSuchAlgorithmException 产生异常则会抛出到上层
     */
    public byte[] digestMessage(byte[] oriData, String hashAlg) throws NoSuchAlgorithmException {
        return CryptoUtils.digest(oriData, hashAlg);
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 设备ID
     */
    public static String getDeviceID(Context context) {
        // Static so callers can get the device ID without building a model. The second argument is
        // always null here.
        return BusinessLocalPublicUtils.getId(context, null);
    }

    /**
     * 获取SDK/CRYPTO 版本信息
     *
     * @return CRYPTO 版本信息
     */
    public static String getVersion() {
        // Fixed literal including the trailing space; code that compares the whole string must
        // include that space.
        String version = "SM2&RSA SEGMENT : 1.0.17 ";
        return version;
    }

    /**
     * 获取USER_ID LIST
     *
     * @param context
     * @return
     */
    public List<String> getUserList(Context context) {
        List<String> userList = BusinessLocalPublicUtils.getUserList(context);
        return userList;
    }

    /**
     * 获取公钥
     *
     * @param keytype
     * @param keyId   密钥ID
     * @return
     */
    public abstract String getPublicKey(int keytype, String keyId) throws SyncMobileShieldException;


    /**************************************CUSTOM method*************************************/
    public static final int EncryptMode = 0x00000000;
    /**
     * Mode codes used by the RSA, SM2, SM4 and AES helpers. Any other value never throws; those
     * methods return null instead.
     */
    public static final int DecryptMode = 0x00000001;

    /**
     * The mode (0x00/0x01), cipher model (0x30/0x31) and padding (0x10-0x12, 0x20-0x21) groups use
     * separate ranges, so a value passed in the wrong argument matches no branch.
     */
    public static final int ECBModel = 0x00000030;
    public static final int CBCModel = 0x00000031;
    //填充方法
    public static final int AESNoPadding = 0x00000020;
    /**
     * Passed unchanged as paddnTo to the AES helpers.
     */
    public static final int AESPKCS5Padding = 0x00000021;
    public static final int RSANoPadding = 0x00000010;
    /**
     * Passed unchanged as paddingTo to the RSA helpers.
     */
    public static final int RSAPKCS1Padding = 0x00000011;
    public static final int RSAOAEPPadding = 0x00000012;

    public static final int AES_SYM_KEY_TYPE = 64;
    public static final int SM4_SYM_KEY_TYPE = 65;
    public static final int BATCH_SIGN_MAX_SIGN = 20;

    /**
     * 解析编码后的RSA公钥
     *
     * @param keyEncoded 编码后的公钥数据
     * @return
     */
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] keyEncoded) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return CryptoUtils.rsaPublicKeyFromBytes(keyEncoded);
    }

    /**
     * RSA证书加密
     *
     * @param data      数据
     * @param cert      证书
     * @param paddingTo 填充方式
     * @return
     * @throws Exception 失败需要抛出异常
     */
    public byte[] RSACertEncrypt(byte[] data, byte[] cert, int paddingTo) throws Exception {
        return CryptoUtils.rsaEncryptWithCert(data, cert, paddingTo);
    }

    /**
     * RSA公钥/私钥加解密计算
     *
     * @param mode      公钥加密/私钥解密
     * @param key       密钥
     * @param data      数据
     * @param paddingTo 填充方式
     * @return
     * @throws Exception 失败需要抛出异常
     */
    public byte[] RSAASymEnDecrypt(int mode, byte[] key, byte[] data, int paddingTo) throws Exception {
        // Only EncryptMode and DecryptMode are dispatched; the meaning of key depends on the mode.
        if (mode == EncryptMode) {
            return CryptoUtils.rsaEncrypt(key, data, paddingTo);
        } else if (mode == DecryptMode) {
            return CryptoUtils.rsaDecrypt(key, data, paddingTo);
        }
        // An unknown mode returns null rather than throwing, so callers must check for null.
        return null;
    }

    /**
     * 签名值的DER编码处理
     *
     * @param sign 签名值的RAW格式
     * @return 编码后的结果
     */
    public byte[] DEREncodeSM2Signature(byte[] sign) {
        /**DER格式,若作为服务器则需要对DER格式进行解码**/
        return CryptoUtils.rawSignatureToDer(sign);
    }

    /**
     * 解码DER格式的SM2签名
     *
     * @param encodeSign DER格式的签名值
     * @return
     */
    public byte[] DERDecodeSM2Signature(byte[] encodeSign) {
        return CryptoUtils.derSignatureToRaw(encodeSign);
    }

    /**
     * 计算SM3杂凑值
     *
     * @param data 原文
     * @return
     */
    public byte[] SM3Data(byte[] data) {
        final byte[] digest = CryptoUtils.sm3Hash(data);
        return digest;
    }

    /**
     * 计算SM3带公钥的杂凑值
     *
     * @param data   原文
     * @param pubKey 公钥
     * @return
     */
    public byte[] SM3DataWithPublicKey(byte[] data, byte[] pubKey) {
        final byte[] digest = CryptoUtils.sm2Digest(data, pubKey);
        return digest;
    }

    /**
     * 计算SM3带公钥ID的杂凑值
     *
     * @param id     公钥ID
     * @param pubKey 公钥
     * @param data   原文
     * @return
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] data, byte[] pubKey, byte[] id) {
        // Argument order is data, pubKey, id, which differs from the order in the doc comment
        // above; keep it when calling.
        final byte[] digest = CryptoUtils.sm2DigestWithUserId(data, pubKey, id);
        return digest;
    }

    /**
     * SM2证书密钥加密
     *
     * @param cert 证书
     * @param data 原文
     * @return 密文
     * @throws SdkException 失败抛出异常
     */
    public byte[] SM2CertEncrypt(byte[] cert, byte[] data) throws SdkException {
        return CryptoUtils.sm2EncryptWithCert(cert, data);
    }

    /**
     * SM2公钥加/私钥解密计算
     *
     * @param mode 公钥加密/私钥解密
     * @param key  密钥
     * @param data 数据
     * @return
     * @throws SdkException 失败抛出异常
     */
    public byte[] SM2ASymEnDecrypt(int mode, byte[] key, byte[] data) throws SdkException {
        if (mode == EncryptMode) {
            return CryptoUtils.sm2EncryptWithPublicKey(key, data);
        } else if (mode == DecryptMode) {
            return CryptoUtils.sm2DecryptWithKey(key, data);
        }
        return null;
    }

    /**
     * Hashes first, then wraps the digest with the algorithm identifier, using the same hashAlg
     * for both steps. For example, data hashed with a 32-byte digest algorithm yields a
     * DigestInfo-style encoding of those 32 bytes plus the algorithm identifier.
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] data, String hashAlg) throws IOException, NoSuchAlgorithmException {
        return encodeDigestValue(digestMessage(data, hashAlg), hashAlg);
    }

    /**
     * SM4 密钥加解密计算
     *
     * @param mode  加密/解密
     * @param model SM4模式
     * @param key   密钥
     * @param data  数据
     * @param iv    IV向量
     * @return 模式不支持时返回null
     * @throws Exception 失败抛出异常
     */
    public byte[] SM4SymEnDecrypt(int mode, int model, byte[] key, byte[] data, byte[] iv) throws Exception {
        // An unknown model throws, but an unknown mode falls through to null. The two failures
        // reach the caller differently.
        if (mode == EncryptMode) {
            //加密
            if (model == ECBModel) {
                // In ECB the iv is never used and may be anything, including null.
                byte[] sm4EcbEncrypt = CryptoUtils.sm4EcbEncrypt(key, data);
                return sm4EcbEncrypt;
            } else if (model == CBCModel) {
                // The same iv must be supplied again to decrypt this output.
                byte[] sm4CbcEncrypt = CryptoUtils.sm4CbcEncrypt(key, data, iv);
                return sm4CbcEncrypt;
            } else {
                throw new Exception("unsupported enc model " + model);
            }
        } else if (mode == DecryptMode) {
            //解密
            if (model == ECBModel) {
                byte[] sm4EcbDecrypt = CryptoUtils.sm4EcbDecrypt(key, data);
                return sm4EcbDecrypt;
            } else if (model == CBCModel) {
                byte[] sm4CbcDecrypt = CryptoUtils.sm4CbcDecrypt(key, data, iv);
                return sm4CbcDecrypt;
            } else {
                throw new Exception("unsupported dec model " + model);
            }
        }
        // Reached only when mode is neither EncryptMode nor DecryptMode.
        return null;
    }

    /**
     * AES 密钥加解密计算
     *
     * @param mode    加密/解密
     * @param model   AES模式
     * @param key     密钥
     * @param data    数据
     * @param paddnTo 填充方式
     * @param iv      IV向量
     * @return 模式不支持时返回null
     * @throws Exception 失败抛出异常
     */
    public byte[] AESSymEnDecrypt(int mode, int model, byte[] key, byte[] data, int paddnTo, byte[] iv) throws Exception {
        // Same dispatch as SM4, plus a padding code that is passed through unchanged in every
        // branch. Decryption must use the same padding as encryption.
        if (mode == EncryptMode) {
            //加密
            if (model == ECBModel) {
                byte[] aesEcbEncrypt = CryptoUtils.aesEcbEncrypt(key, data, paddnTo);
                return aesEcbEncrypt;
            } else if (model == CBCModel) {
                // CBC needs the iv that decryption will use; ECB branches drop it.
                byte[] aesCbsEncrypt = CryptoUtils.aesCbcEncrypt(key, data, iv, paddnTo);
                return aesCbsEncrypt;
            } else {
                throw new Exception("unsupported enc model " + model);
            }
        } else if (mode == DecryptMode) {
            //解密
            if (model == ECBModel) {
                //ECB模式无视IV
                byte[] aesEcbDecrypt = CryptoUtils.aesEcbDecrypt(key, data, paddnTo);
                return aesEcbDecrypt;
            } else if (model == CBCModel) {
                byte[] aesCbsDecrypt = CryptoUtils.aesCbcDecrypt(key, data, iv, paddnTo);
                return aesCbsDecrypt;
            } else {
                throw new Exception("unsupported dec model " + model);
            }
        }
        // Reached only for an unknown mode; unknown models have already thrown.
        return null;
    }

}
