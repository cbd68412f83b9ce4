/*
 * Turns each BusinessModel operation into a single call on an RSA request helper and returns
 * nothing of its own, apart from the two boolean verification methods. Where the helper call needs
 * them, the model adds the app id, the package name read from the Context at construction and the
 * current secret key. The optional header map is pushed onto the helper with setHeaders only
 * before changePin and keyExist. Ten of the envelope and batch-decrypt operations throw a checked
 * Exception with the message "unsupported method." straight away. updateSecretKey swaps the key
 * used by every call made afterwards.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

public class BusinessModelRSAimpl extends BusinessModel {

    /**
     * Built once from the constructor's Context. Every operation of this instance goes through
     * this one helper.
     */
    private final RequestMethodRSA requestMethod;
    private final String appId;
    private final String packageName;
    /**
     * The initializer is always replaced in the constructor, and the three-argument constructor
     * stores null here. The map is handed to setHeaders only by changePin and keyExist.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Not final so that updateSecretKey can replace it. Each operation reads the field at call
     * time, so a call already handed to the helper keeps the key it was given.
     */
    private String secretKey;

    public BusinessModelRSAimpl(Context context, String appId, String secretKey) {
        // Builds the model with a null header map.
        this(context, appId, secretKey, null);
    }

    public BusinessModelRSAimpl(Context context, String appId, String secretKey,
                                Map<String, String> params) {
        requestMethod = new RequestMethodRSA(context);
        this.appId = appId;
        this.secretKey = secretKey;
        // Resolved once here and reused by every operation that passes a package name.
        this.packageName = BusinessLocalPublicUtils.getPackageName(context);
        this.params = params;
    }

    @Override
    public void batchSign(int type, String userId, String keyId,
                          List<String> plainList, BatchSignListener batchSignListener) {

        // The helper's parameter order changes from method to method: here type follows secretKey,
        // while decData puts type first. Several neighbouring parameters are Strings, so a swapped
        // order still compiles.
        requestMethod.batchSignAsync(appId, packageName, secretKey, type, userId, keyId,
                plainList, batchSignListener);
    }

    @Override
    public void batchSignP7(int type, String userId, String keyId, List<String> plainList, String signAlg, String hashAlg, BatchSignListener batchSignListener) {
        requestMethod.batchSignPkcs7Async(appId, packageName, secretKey, type, userId, keyId, plainList, signAlg, hashAlg, batchSignListener);
    }

    @Override
    public boolean certVerifySignature(byte[] certDate, byte[] userData,
                                       byte[] signature, int digestAlgorithm) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
        // Runs synchronously. Any of the declared checked exceptions thrown by the helper goes
        // straight to the caller instead of to a listener. digestAlgorithm is passed through
        // unchanged.
        return requestMethod.verifyWithCertificate(certDate, userData, signature,
                digestAlgorithm);
    }

    @Override
    public void changePin(int type, String userId,
                          String oldPin, String newPin, BaseListener baseListener) {
        // setHeaders is called first, and changePinAsync is then called on the object it returns.
        // In this method type comes before appId.
        requestMethod.setHeaders(params).changePinAsync(type, appId, packageName, secretKey, userId, oldPin,
                newPin, baseListener);
    }

    @Override
    public void checkPin(int type, String userId, String pin,
                         BaseListener baseListener) {

        requestMethod.checkPinAsync(appId, packageName, secretKey, type, userId, pin,
                baseListener);
    }

    @Override
    public void decData(int type, String userId, String keyId,
                        byte[] plain, BaseListener baseListener) {

        // The byte array named plain is forwarded as is. Here type is the first argument rather
        // than following secretKey.
        requestMethod.decryptAsync(type, appId, packageName, secretKey, userId, keyId,
                plain, baseListener);
    }

    @Override
    public void decDataAndGetEncKeyBX(String userId, String keyId, byte[] data, int offset, int len, byte[] encryptedKey, BaseListener baseListener) {
        try {
            // The Exception is created only so that sneakyThrow can rethrow it. The caller
            // receives a java.lang.Exception with the message "unsupported method." synchronously,
            // and baseListener is never called.
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            // sneakyThrow never returns normally. The leading throw only lets the compiler treat
            // this path as ending here.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decDataAndGetEncKeyGLD(String userId, String keyId, byte[] data, int offset, int len, byte[] encryptedKey, BaseListener baseListener) {
        try {
            // Same unsupported path as decDataAndGetEncKeyBX: the caller gets the checked
            // Exception and the listener is never reached.
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decDataByEncCert(int type, String userId, String keyId, byte[] encKey, byte[] iv, byte[] hmac, int iMode, int iPadding, byte[] data, BaseListener baseListener) {
        // The key material, IV, HMAC, mode and padding are passed along unchanged. Their meaning
        // is settled inside the helper, not here.
        requestMethod.decryptSessionKey(type, appId, packageName, secretKey, userId, keyId, encKey, iv, hmac, iMode, iPadding, data, baseListener);
    }

    @Override
    public void decDataStartByServer(int type, String userId, String keyId, byte[] data, BaseListener baseListener) {
        try {
            // Unsupported in this model, thrown to the caller the same way as the other envelope
            // operations.
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decEncEnvelopeBX(int type, String userId, String keyId, byte[] data, BaseListener baseListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decEncEnvelopeGLD(int type, String userId, String keyId, byte[] data, BaseListener baseListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decGBDigitalEnvelopeClient1(String userId, String keyId, byte[] data, int offset, int len, byte[] macData, BaseListener baseListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decGBDigitalEnvelopeClient2(String userId, String keyId, byte[] data, int offset, int len, byte[] id_cert, BaseListener baseListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decGBDigitalEnvelopeServer(String userId, String keyId, byte[] data, BaseListener baseListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decMultipleDataBX(int type, String userId, String keyId, List<BxCipherDecObj> bxCipherDecObjList, BXBatchEncKeyDecListener bxBatchEncKeyDecListener) {
        try {
            // Both batch-decrypt variants are unsupported here, so bxBatchEncKeyDecListener is
            // never called.
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void decMultipleDataGLD(int type, String userId, String keyId, List<BxCipherDecObj> bxCipherDecObjList, BXBatchEncKeyDecListener bxBatchEncKeyDecListener) {
        try {
            throw new Exception("unsupported method.");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void encData(int type, String keyId, byte[] plain,
                        BaseListener baseListener) {

        // Like exportLocalCert, getPublicKey, importLocalCert and localVerify, this passes only
        // type, keyId and data. No app id, package name or secret key is sent.
        requestMethod.encryptAsync(type, keyId, plain, baseListener);
    }

    @Override
    public void exportLocalCert(int type, String keyId,
                                BaseListener baseListener) {

        requestMethod.readSignCertAsync(type, keyId, baseListener);
    }

    @Override
    public void genCert(int type, String userId, String keyId,
                        BaseListener baseListener) {
        requestMethod.genCertAsync(type, appId, packageName, secretKey, userId, keyId, baseListener);
    }

    @Override
    public void genCertSWCA(int type, String userId, String keyId, String reLoginPin,
                            BaseListener baseListener) {
        // reLoginPin is forwarded unchanged, after keyId.
        requestMethod.applyCertAsync(appId, packageName, secretKey, type, userId, keyId, reLoginPin, baseListener);
    }

    @Override
    public void genKeyAndCertSWCA(int type, String userId, String keyId, String relaPin,
                                  BaseListener baseListener) {
        requestMethod.genKeyAndCertAsync(appId, packageName, secretKey, type, userId,
                keyId, relaPin, baseListener);
    }

    @Override
    public void generateCSR(int type, String userId, String keyId,
                            String subcertDN, String relaPin, BaseListener baseListener) {
        // subcertDN comes before userId and keyId in this helper's order. All three are Strings,
        // so a swap would still compile.
        requestMethod.genCsrAsync(appId, packageName, secretKey, type, subcertDN, userId,
                keyId, relaPin, baseListener);
    }

    @Override
    public void generateCert_FJJH(int type, String userId, String keyId, UserInfoForP10Data userInfoForP10Data, BaseListener baseListener) {
        requestMethod.genCertWithP10Info(type, appId, packageName, secretKey, userId, keyId, userInfoForP10Data, baseListener);
    }

    @Override
    public void generateKey(int type, String userId, String keyId,
                            String relaPin, BaseListener baseListener) {
        // relaPin comes before userId and keyId here, unlike genKeyAndCertSWCA, which puts the PIN
        // last.
        requestMethod.generateKeyAsync(appId, packageName, secretKey, type, relaPin,
                userId, keyId, baseListener);
    }

    @Override
    public void generateKeyCusCert(int type, String userId, String keyId, CertBusData data,
                                   BaseCertListener baseCertListener) {
        requestMethod.generateKeyWithCertAsync(appId, packageName, secretKey, type, userId,
                keyId, data, baseCertListener);
    }

    @Override
    public void getPublicKey(int type, String keyId, BaseListener baseListener) {

        requestMethod.getPublicKeyAsync(type, keyId, baseListener);
    }

    @Override
    public void importLocalCert(int type, String keyId, String certInfo,
                                BaseListener baseListener) {

        requestMethod.saveSignCertAsync(type, keyId, certInfo, baseListener);
    }

    @Override
    public void importP10(int type, String userId, String keyId,
                          String certInfo, BaseListener baseListener) {
        requestMethod.importP10Async(type, appId, packageName, secretKey, userId, keyId, certInfo, baseListener);
    }

    @Override
    public void keyExist(int type, String keyId, BaseListener baseListener) {
        // The only credentialed call without packageName. keyId leads and type comes after
        // secretKey.
        requestMethod.setHeaders(params).keyExistAsync(keyId, appId, secretKey, type,
                baseListener);
    }

    @Override
    public void keyMove(String oldKeyId, String newKeyId, BaseListener baseListener) {
    }

    @Override
    public void localVerify(int type, String keyId,
                            byte[] plain, String signEdData, BaseListener baseListener) {

        // signEdData arrives as Base64 text and is decoded to raw signature bytes before
        // forwarding, while plain is passed as given.
        requestMethod.verifySignatureAsync(type, keyId, plain,
                BusinessLocalPublicUtils.base64decode(signEdData), baseListener);
    }

    @Override
    public void logoutCert(int type, String userId,
                           BaseListener baseListener) {
        // Takes no keyId, unlike logoutCertSWCA, which calls a different helper method.
        requestMethod.logoutRsaCertAsync(appId, packageName, secretKey, type, userId, baseListener);
    }

    @Override
    public void logoutCertSWCA(int type, String userId, String keyId,
                               BaseListener baseListener) {
        requestMethod.logoutCertAsync(appId, packageName, secretKey, type, userId, keyId, baseListener);
    }

    @Override
    public void serverVerify(int type, String keyId,
                             byte[] plain, String signEdData, BaseListener baseListener) {
        // Decodes the Base64 signature the same way localVerify does, but also sends the app id,
        // package name and secret key.
        requestMethod.serverVerifyAsync(appId, packageName, secretKey, type, keyId, plain,
                BusinessLocalPublicUtils.base64decode(signEdData), baseListener);
    }

    @Override
    public void sign(int type, String userId, String keyId, byte[] plain,
                     BaseListener baseListener) {
        requestMethod.signPkcs1Async(appId, packageName, secretKey, type, userId, keyId,
                plain, baseListener);
    }

    @Override
    public void signPKCS7(int type, String userId, String keyId, byte[] plain, String signAlg, String hashAlg, BaseListener baseListener) {
        requestMethod.signPkcs7Async(appId, packageName, secretKey, type, userId, keyId, plain, signAlg, hashAlg, baseListener);
    }

    @Override
    public void signPKCS7NoAuthContent(int type, String userId, String keyId, byte[] data, String signAlg, String hashAlg, BaseListener baseListener) throws IOException, CertificateParsingException {
        // The declared IOException and CertificateParsingException can only come from the helper
        // call and reach the caller synchronously.
        requestMethod.signPkcs7WithHashAsync(appId, packageName, secretKey, type, userId, keyId, data, signAlg, hashAlg, baseListener);
    }

    @Override
    public void updateCert(int type, String userId, String keyId,
                           BaseListener baseListener) {
        requestMethod.updateCertAsync(appId, packageName, secretKey, type, userId, keyId, baseListener);
    }

    @Override
    public void updateCertSWCA(int type, String userId, String keyId,
                               String reLoginPin, BaseListener baseListener) {
        requestMethod.replaceCertAsync(appId, packageName, secretKey, type, userId, keyId, reLoginPin, baseListener);
    }

    @Override
    public void updateCusCert(int type, String userId, CertBusData data,
                              BaseCertListener baseCertListener) {
        requestMethod.updateRsaCertAsync(appId, packageName, secretKey, type, userId, data,
                baseCertListener);
    }

    public void updateSecretKey(String newSecretKey) {
        // Affects only calls made after this point. No lock is used, so a call on another thread
        // may still read the old key.
        this.secretKey = newSecretKey;
    }

    @Override
    public boolean verifyPKCS7(byte[] data, byte[] signature) {
        // Synchronous. No credentials or headers are involved.
        return requestMethod.verifyPkcs7(data, signature);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at runtime and the original Throwable is
        // thrown unchanged. At each call site T is inferred as RuntimeException, so the compiler
        // does not ask for a throws clause. The RuntimeException return type is never actually
        // produced.
        throw (T) thrown;
    }

}
