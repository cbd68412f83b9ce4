/*
 * Offers cryptographic helpers and declares the operations a concrete mobile-shield model must
 * supply. The implemented methods are thin wrappers that route each call to CryptoUtils or
 * BusinessLocalPublicUtils. Where a method handles both directions, the integer mode and model
 * arguments are checked against the constants below to pick the routine. The class keeps no
 * instance state, so every helper depends only on its arguments. Each abstract operation returns
 * void and reports its outcome through the listener passed in, such as BaseListener,
 * BaseCertListener, BatchSignListener or BXBatchEncKeyDecListener.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * Subclasses provide the key, certificate, signing and decryption flows, and inherit the concrete
 * crypto and encoding helpers unchanged.
 */
public abstract class BusinessModel {
    /**
     * Chaining-mode codes used as the model argument of SM4SymEnDecrypt and AESSymEnDecrypt. Any
     * other value makes those methods throw, but only when mode is EncryptMode or DecryptMode.
     */
    public static final int ECBModel = 0x30;
    public static final int CBCModel = 0x31;

    public static final int SM4_SYM_KEY_TYPE = 0x41;
    public static final int AES_SYM_KEY_TYPE = 0x40;

    /**
     * Direction codes for the mode argument of the EnDecrypt methods. A value other than 0 or 1 is
     * not rejected; the method simply returns null.
     */
    public static final int EncryptMode = 0;
    public static final int DecryptMode = 1;


    /**
     * Padding codes are handed unchanged to CryptoUtils through padMode or paddingMode. RSA codes
     * sit in the 0x1x range and AES codes in the 0x2x range, so passing an RSA code to AES is not
     * caught here.
     */
    public static final int RSANoPadding = 0x10;
    public static final int RSAPKCS1Padding = 0x11;
    public static final int RSAOAEPPadding = 0x12;
    public static final int AESNoPadding = 0x20;
    public static final int AESPKCS5Padding = 0x21;

    public static final int BATCH_SIGN_MAX_SIGN = 20;

    public static String getVersion() {
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }

    /**
     * 获取当前设备的设备指纹
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        // Static, so a fingerprint can be read without a concrete model instance; the second
        // argument to getId is always null here.
        return BusinessLocalPublicUtils.getId(context, null);
    }

    /**
     * @param data
     * @return SM3算法，摘要结果
     */
    public byte[] SM3Data(byte[] data) {
        // Plain SM3 hash of the input with no key or signer identity mixed in; compare
        // SM3DataWithPublicKey.
        return CryptoUtils.sm3Hash(data);
    }

    /**
     *
     * @param pubKey
     * @param data
     * @return SM3算法，先执行签名公钥与待摘要数据进行杂凑，获得摘要值
     */
    public byte[] SM3DataWithPublicKey(byte[] pubKey, byte[] data) {
        // Unlike SM3Data, the digest also binds the given public key, as SM2 signing requires; no
        // signer ID is passed by this caller.
        return CryptoUtils.sm2Digest(pubKey, data);
    }

    /**
     *
     * @param pubKey
     * @param data
     * @param id
     * @return SM3算法，先执行签名公钥与待摘要数据进行杂凑，获得摘要值。指定签名者ID
     */
    public byte[] SM3DataWithPublicKeyAndId(byte[] pubKey, byte[] data, byte[] id) {
        // Same as SM3DataWithPublicKey except the caller supplies the signer ID, so signer and
        // verifier must use identical ID bytes to get the same digest.
        return CryptoUtils.sm2DigestWithUserId(pubKey, data, id);
    }

    /**
     *
     * @param encData
     * @param key
     * @return 数据进行SM2加解密。mode: EncryptMode,DecryptMode
     * @throws SdkException
     */
    public byte[] SM2ASymEnDecrypt(int mode, byte[] encData, byte[] key) throws SdkException {
        // EncryptMode treats key as a public key and DecryptMode hands it to sm2DecryptWithKey, so
        // the caller must pass the key that matches the chosen direction.
        if (mode == EncryptMode)
            return CryptoUtils.sm2EncryptWithPublicKey(encData, key);
        else if (mode == DecryptMode)
            return CryptoUtils.sm2DecryptWithKey(encData, key);
        // Reached only for an unknown mode, e.g. mode 2, so callers must null-check the result
        // instead of expecting an exception.
        return null;
    }

    /**
     *
     * @param encData
     * @param cert
     * @return 返回数据使用数字证书进行SM2加密。
     * @throws SdkException
     */
    public byte[] SM2CertEncrypt(byte[] encData, byte[] cert) throws SdkException {
        // Encrypts under the SM2 public key carried in the certificate bytes, so the caller does
        // not have to extract the key first.
        return CryptoUtils.sm2EncryptWithCert(encData, cert);
    }

    /**
     *
     * @param encData
     * @param key
     * @param padMode
     * @return 返回数据进行RSA加解密。  padMode ： 填充模式，模式为：RSANoPadding、RSAPKCS1Padding
     * @throws Exception
     */
    public byte[] RSAASymEnDecrypt(int mode, byte[] encData, byte[] key, int padMode) throws Exception {
        // Same dispatch as SM2ASymEnDecrypt, with padMode forwarded unchanged to both directions.
        if (mode == EncryptMode)
            return CryptoUtils.rsaEncrypt(encData, key, padMode);
        else if (mode == DecryptMode)
            return CryptoUtils.rsaDecrypt(encData, key, padMode);
        // Unknown mode yields null, not an exception, as in the SM2 variant.
        return null;
    }

    /**
     *
     * @param encData
     * @param cert
     * @param padMode
     * @return 返回数据使用数字证书进行RSA加密。 padMode ： 填充模式，模式为：RSANoPadding、RSAPKCS1Padding
     * @throws Exception
     */
    public byte[] RSACertEncrypt(byte[] encData, byte[] cert, int padMode) throws Exception {
        // Certificate-based counterpart of RSAASymEnDecrypt's encrypt branch; the public key comes
        // from cert.
        return CryptoUtils.rsaEncryptWithCert(encData, cert, padMode);
    }

    /**
     *
     * @param model
     * @param encData
     * @param key
     * @param initVec
     * @return 返回数据使用Sm4对称算法进行加解密。mode: EncryptMode,DecryptMode
     * @throws Exception
     */
    public byte[] SM4SymEnDecrypt(int mode, int model, byte[] encData, byte[] key, byte[] initVec) throws Exception {
        // Checks mode first, then model. initVec is passed only on the CBC branches, so ECB calls
        // may pass null for it.
        if (mode == EncryptMode) {
            if (model == ECBModel) {
                return CryptoUtils.sm4EcbEncrypt(encData, key);
            } else if (model == CBCModel) {
                return CryptoUtils.sm4CbcEncrypt(encData, key, initVec);
            } else {
                // An unknown chaining model throws, while an unknown mode falls through to null at
                // the end, so the two kinds of bad input are reported differently.
                throw new Exception("unsupported enc model " + mode);
            }
        } else if (mode == DecryptMode) {
            if (model == ECBModel) {
                return CryptoUtils.sm4EcbDecrypt(encData, key);
            } else if (model == CBCModel) {
                return CryptoUtils.sm4CbcDecrypt(encData, key, initVec);
            } else {
                throw new Exception("unsupported dec model " + mode);
            }
        }
        // Reached only when mode is neither EncryptMode nor DecryptMode.
        return null;
    }

    /**
     *
     * @param model
     * @param encData
     * @param key
     * @param paddingMode
     * @param initVec
     * @return 返回数据使用AES对称算法进行加解密。paddingMode 填充模式： AESNoPadding、AESPKCS5Padding
     * @throws Exception
     */
    public byte[] AESSymEnDecrypt(int mode, int model, byte[] encData, byte[] key, int paddingMode, byte[] initVec) throws Exception {
        // Same two-level dispatch as SM4SymEnDecrypt, plus paddingMode on every branch; e.g. mode
        // 1 with model 0x31 calls aesCbcDecrypt(encData, key, initVec, paddingMode).
        if (mode == EncryptMode) {
            if (model == ECBModel) {
                return CryptoUtils.aesEcbEncrypt(encData, key, paddingMode);
            } else if (model == CBCModel) {
                return CryptoUtils.aesCbcEncrypt(encData, key, initVec, paddingMode);
            } else {
                throw new Exception("unsupported enc model " + mode);
            }
        } else if (mode == DecryptMode) {
            if (model == ECBModel) {
                return CryptoUtils.aesEcbDecrypt(encData, key, paddingMode);
            } else if (model == CBCModel) {
                return CryptoUtils.aesCbcDecrypt(encData, key, initVec, paddingMode);
            } else {
                throw new Exception("unsupported dec model " + mode);
            }
        }
        // Unknown mode returns null here as well.
        return null;
    }

    /**
     *
     * @param data
     * @return 将DER编码的SM2数字签名解码。
     */
    public byte[] DERDecodeSM2Signature(byte[] data) {
        // Turns a DER-encoded SM2 signature into its raw form; DEREncodeSM2Signature does the
        // reverse, so the two round-trip.
        return CryptoUtils.derSignatureToRaw(data);
    }

    /**
     *
     * @param digest
     * @param type
     * @return 将digest按type标示的摘要算法类型进行DER编码。
     * @throws IOException
     */
    public byte[] encodeDigestValue(byte[] digest, String type) throws IOException {
        // Wraps an existing digest in a DER structure tagged with the algorithm named by type;
        // hashDataAndEncodeHashAlg combines this with hashing.
        return CryptoUtils.encodeDigestInfo(digest, type);
    }

    /**
     *
     * @param data
     * @param type
     * @return 使用type标示的摘要算法算出摘要值
     * @throws NoSuchAlgorithmException
     */
    public static byte[] digestMessage(byte[] data, String type) throws NoSuchAlgorithmException {
        // Static, so md5Data can reuse it; type is an algorithm name string such as "MD5".
        return CryptoUtils.digest(data, type);
    }

    /**
     *
     * @param data
     * @param type
     * @return hash data 使用type标示的摘要算法算出摘要值, 然后编码成DER编码
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public byte[] hashDataAndEncodeHashAlg(byte[] data, String type) throws IOException, NoSuchAlgorithmException {
        // The same type string drives both the hash and the encoding, so it must be a name that
        // both digest and encodeDigestInfo accept.
        byte[] digest = digestMessage(data, type);
        return encodeDigestValue(digest, type);
    }

    /**
     *
     * @param data
     * @return 获得MD5摘要值
     * @throws Exception
     */
    public static byte[] md5Data(byte[] data) throws Exception {
        byte[] retVal = null;
        // Null or empty input throws, but any failure inside the digest call is caught below, so
        // the method can still return null.
        if (data == null || data.length == 0) {
            throw new Exception("param is null or empty.");
        }

        try {
            retVal = digestMessage(data, "MD5");

        } catch (Exception e) {
            // The exception is only printed and swallowed; retVal stays null, and the caller sees
            // null instead of an error.
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     *
     * @param encCert
     * @return 获取SM2公钥
     * @throws Exception
     */
    public static byte[] sm2CertGetPublicKey64(byte[] encCert) throws Exception {
        // Rejects null or empty certificate bytes before parsing.
        if (encCert == null || encCert.length == 0) {
            throw new Exception("param is null or empty.");
        }

        // Returns the SM2 public key bytes taken from the encoded certificate.
        return CryptoUtils.sm2PublicKeyFromCert(encCert);
    }

    /**
     * 异或运算
     * @param data1
     * @param data2
     * @return data1 ^ data2
     */
    public static byte[] xorData(byte[] data1, byte[] data2) {
        byte[] encData = null;

        // Null or empty operands return null instead of throwing, unlike the hex helpers below.
        if (data1 == null || data2 == null || data1.length == 0 || data2.length == 0) {
            return null;
        }

        // The result is truncated to the shorter input; e.g. a 4-byte and a 2-byte array give 2
        // bytes, and the extra bytes are ignored.
        int len = Math.min(data1.length, data2.length);

        encData = new byte[len];
        for (int i = 0; i < len; i++) {
            encData[i] = (byte) (data1[i] ^ data2[i]);
        }

        return encData;
    }

    /**
     * byte to hex string
     * @param data
     * @return hex string
     * @throws Exception
     */
    public static String bytesToHexString(byte[] data) throws Exception {
        int i;
        StringBuilder sb = new StringBuilder();

        // Empty input throws, so an empty array never becomes an empty string.
        if (data == null || data.length <= 0) {
            throw new Exception("param is null or empty.");
        }

        for (i = 0; i < data.length; i++) {
            // Masking with 0xff stops sign extension: byte -1 becomes "ff" rather than "ffffffff".
            String s = Integer.toHexString(data[i] & 0xff);
            // Single-digit values are left-padded, e.g. 0x0a gives "a" then "0a", so each byte
            // always yields two lowercase characters.
            if (s.length() < 2)
                sb.append(0);
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * hex string to byte
     * @param hex
     * @return byte
     * @throws Exception
     */
    public static byte[] hexStringToBytes(String hex) throws Exception {
        // Null or empty input throws. The regex then accepts only whole pairs of hex digits, so
        // "abc" (odd length) or "0g" throw a format error.
        if (hex == null || (hex.isEmpty())) {
            throw new Exception("param is null or empty.");
        } else {
            //hex数据格式校验
            if (!Pattern.matches("^([0-9A-Fa-f]{2})+$", hex)) {
                throw new Exception("hexadecimal data format error.");
            }
        }

        // Lowercasing lets charToByte's lowercase table also handle "A" to "F" input; Locale.ROOT
        // keeps the mapping locale-independent.
        hex = hex.toLowerCase(Locale.ROOT);

        int len = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // High nibble first: "1F" becomes "1f", then 1 << 4 | 15 = 0x1f. Index pos + 1 stays
            // in range because the regex forces an even length.
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        // The character's index in the table is its nibble value. The -1 that indexOf returns for
        // other characters cannot occur, because hexStringToBytes validates first.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * @param cert
     * @param msg
     * @param signVal
     * @param flag
     * @return data use cert verify signature
     * @throws SdkException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws NoSuchPaddingException
     */
    public abstract boolean certVerifySignature(byte[] cert, byte[] msg, byte[] signVal, int flag)
            throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException;

    /**
     * 校验PKCS7签名
     * @param signval 签名值
     * @param publicKey 公钥
     * @return
     */
    public abstract boolean verifyPKCS7(byte[] signval, byte[] publicKey);

    /**
     * 将SM2数字签名进行DER编码
     * @param signature
     * @return DER编码结果
     */
    public byte[] DEREncodeSM2Signature(byte[] signature) {
        // Inverse of DERDecodeSM2Signature: wraps a raw SM2 signature in DER.
        return CryptoUtils.rawSignatureToDer(signature);
    }


    /**
     * 将数据流写入指定文件
     *
     * @param data 数据流
     * @param fileName 要保存的文件名
     * @throws Exception
     */
    public void saveFileStream(byte[] data, String fileName) throws Exception {
        // Writing is delegated to BusinessLocalPublicUtils; its exceptions reach the caller
        // unchanged.
        BusinessLocalPublicUtils.saveFileStream(data, fileName);
    }


    //检测当前设备存在的所有用户
    public List<String> getUserList(Context context) {
        // The user list is read from BusinessLocalPublicUtils for the given context.
        return BusinessLocalPublicUtils.getUserList(context);
    }

    //使用基本字节数组恢复RSA公钥
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] data) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Rebuilds an RSA public key from its encoded bytes; bytes that do not form a valid key
        // surface as InvalidKeySpecException.
        return CryptoUtils.rsaPublicKeyFromBytes(data);
    }



    /*===============================================    OS API定义   ============================================================*/

    //客户端创建密钥对，不导入证书
    public abstract void generateKey(int mode, String userInfo, String keyName, String pwd, BaseListener baseListener);

    //检查当前秘钥
    public abstract void keyExist(int mode, String userInfo, BaseListener baseListener);

    // 迁移密钥
    public abstract void keyMove(String userInfo, String pwd, BaseListener baseListener);

    // 将证书导入当前容器
    public abstract void importP10( int mode,String userInfo, String sKey, String sCert, BaseListener baseListener);

    // ================ 请求, AC 服务  ================

    // AC 上传P10请求
    public abstract void generateCert_FJJH(int mode,String deviceID,String app, UserInfoForP10Data userInfoForP10Data, BaseListener baseListener) ;

    // 生成公钥证书
    public abstract void generateKeyCusCert(int mode,String deviceID,String pwd, CertBusData certBusData, BaseCertListener baseListener);

    // 更新公钥证书
    public abstract void updateCusCert(int mode,String deviceID,CertBusData certBusData, BaseCertListener baseListener);

    // 生成密钥对，并获取服务端签发证书，导入当前容器
    public abstract void genCert(int mode,String userInfo, String pwd, BaseListener baseListener);

    // 生成密钥对，并获取服务端签发证书
    public abstract void genCertSWCA(int mode,String userInfo, String pwd,String keyName, BaseListener baseListener);

    /**
     * Parameter order differs from genCertSWCA: keyName comes before pwd here but after it there,
     * so positional callers must not swap them.
     */
    public abstract void genKeyAndCertSWCA(int mode,String userInfo, String keyName,String pwd, BaseListener baseListener);

    // 更新密钥对，证书过期时获取新的证书，同genCert()
    public abstract void updateCert(int mode,String userInfo, String pwd, BaseListener baseListener);

    // 更新密钥对，证书过期时获取新的证书，同genCertSWCA()
    public abstract void updateCertSWCA(int mode,String userInfo, String pwd, String keyName,BaseListener baseListener);

    // 注销，用户不再使用，ra从库里剔除
    public abstract void logoutCert(int mode,String userInfo, BaseListener baseListener);

    // 注销，用户不再使用，ra从库里剔除
    public abstract void logoutCertSWCA(int mode,String userInfo, String pwd, BaseListener baseListener);

    /**
     * Takes both a key name and a subject string; like the other abstract operations, the request
     * result arrives only through the listener.
     */
    public abstract void generateCSR(int mode,String userInfo, String pwd,String sKeyName,String subject, BaseListener baseListener);

    // 通过deviceID，发送签名请求
    public abstract void sign(int mode,String deviceID, String pwd, byte[] originMsg, BaseListener baseListener);

    // ================ 请求, RA 服务  ================
    // 本地验证
    public abstract void localVerify(int mode,String deviceID,byte[]  originMsg, String signature, BaseListener baseListener);

    // RA验证
    public abstract void serverVerify(int mode,String deviceID, byte[] originMsg, String signature, BaseListener baseListener);

    // 验证码-验证
    public abstract void checkPin(int mode,String deviceID, String pin, BaseListener baseListener);

    // 验证码-修改
    public abstract void changePin(int mode,String deviceID, String oldPin, String newPin, BaseListener baseListener);

    // 公钥证书-导入
    public abstract void importLocalCert(int mode,String deviceID, String cert, BaseListener baseListener);

    // 公钥证书-导出
    public abstract void exportLocalCert(int mode,String deviceID, BaseListener baseListener);

    // 通过 公钥证书，对于数据进行签名
    public abstract void batchSign(int mode,String deviceID, String pwd, List<String> msgs, BatchSignListener baseListener) ;
    // 通过 公钥签名容器，对于数据进行签名，带有P7
    public abstract void batchSignP7(int mode,String deviceID, String pwd, List<String> msgs, String ID, String PWD, BatchSignListener batchSignListener);

    //用于SignP7功能，获取 clientSign
    public abstract void signPKCS7(int mode,String deviceID, String pwd, byte[] originMsg, String sKey, String sCert, BaseListener baseListener);

    //  本步骤，用于SignP7NoAuth功能，获取 clientSign
    public abstract void signPKCS7NoAuthContent(int mode, String deviceID, String pwd, byte[] originMsg, String sKey, String sCert, BaseListener baseListener) throws IOException, CertificateParsingException;

    // 信封解密
    public abstract void decEncEnvelopeBX(int mode,String userInfo, String pwd, byte[] forPwd, BaseListener baseListener) throws IOException;

    //存在多对（数据-密钥）的情况
    public abstract void decMultipleDataBX(int mode,String deviceID, String pwd, List<BxCipherDecObj> bxCipherDecObjs, BXBatchEncKeyDecListener batchEncKeyDecListener) ;

    // decData
    public abstract void decData(int mode,String deviceID, String pwd, byte[] forPwd, BaseListener baseListener);

    // 由服务端发起的解密
    public abstract void decDataStartByServer(int mode,String deviceID, String pwd, byte[] forPwd, BaseListener baseListener);

    // 一段式业务
    public abstract void decGBDigitalEnvelopeServer(String userInfo, String  pwd, byte[] forPwd,BaseListener baseListener) throws IOException;

    // 数据方一步使用加密密钥完成解密
    public abstract void decGBDigitalEnvelopeClient1(String userInfo, String pwd, byte[] data,int area, int pwdOffset, byte[] x2p ,BaseListener baseListener)  throws IOException;
    // 数据方两步使用加密密钥完成解密
    public abstract void decGBDigitalEnvelopeClient2(String userInfo, String pwd, byte[] data,int area, int pwdOffset,byte[] x2p ,BaseListener baseListener)  throws IOException;

    // 解密数据并获取加密密钥
    public abstract void decDataAndGetEncKeyBX(String userInfo, String pwd, byte[] data,int area, int pwdOffset, byte[] x2p ,BaseListener baseListener)  throws IOException;

    // 解密数据并获取加密密钥
    public abstract void decDataAndGetEncKeyGLD(String userInfo, String pwd, byte[] data,int area, int pwdOffset, byte[] x2p ,BaseListener baseListener)  throws IOException;

    // ============================================    通用解密   ========================================================================

    // 通用解密，解密密钥类型功能，单一函数接口（一个数据一个密钥）
    public abstract void decDataByEncCert(int mode, String userInfo, String pwd, byte[] encCert, byte[] forPwd, byte[] data, int area, int pwdOffset, byte[] x2p, BaseListener baseListener) throws IOException;

    // 获取公钥
    public abstract void getPublicKey(int mode, String userInfo, BaseListener baseListener);

    // 信封加密
    public abstract void encData(int mode, String userInfo, byte[] data, BaseListener baseListener);

    // 信封解密
    public abstract void decEncEnvelopeGLD(int mode,String userInfo, String pwd, byte[] forPwd, BaseListener baseListener) throws IOException;

    //存了多对（数据-密钥）的情况
    public abstract void decMultipleDataGLD(int mode,String userInfo, String pwd, List<BxCipherDecObj> bxCipherDecObjs, BXBatchEncKeyDecListener batchEncKeyDecListener);
}
