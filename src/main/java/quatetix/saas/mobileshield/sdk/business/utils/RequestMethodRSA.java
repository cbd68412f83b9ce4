/*
 * Runs the client half of an RSA scheme in which the private exponent is split between this device
 * and a server. Each private operation pads the input locally, sends the padded block to the
 * server for its partial result, raises the same block to the locally stored share, and multiplies
 * the two partial results modulo n. The local share returned at key registration is stored
 * encrypted under a key derived from the PIN and user code, while a different digest of the same
 * inputs is sent to the server in place of the PIN. Synchronous methods return values or throw.
 * Asynchronous ones start a socket or post request and deliver the outcome through Android
 * Handlers, where what 110 means success and 111 an error, to the listener attached most recently
 * for that kind of call. Encryption and local verification use only the stored public key block
 * and never contact the server.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import app.crypto.core.pkcs7.Sm2Verifier;
import app.crypto.sm.cert.CsrBuilder;
import app.crypto.sm2.RsaPublicKeyWrapper;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.util.BigIntegers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa.SocketResponseRSAForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.net.request.SocketApi;

@SuppressWarnings("ALL")
public class RequestMethodRSA {
    /**
     * Target of sendBaseMessage for the single-result asynchronous methods. It stays null until
     * the first attachListener call, and while it is null every base message is dropped. Each call
     * replaces it.
     */
    private BaseHandler baseHandler = null;
    /**
     * Receives the batch-level outcome. Messages with what 110 carry the result map and messages
     * with what 111 carry an item index in arg1 and an error code in obj. It is set only by the
     * two batch entry points.
     */
    private BatchSignHandler batchHandler = null;
    /**
     * Set from inside signBatchItem and signPkcs7BatchItem to the listener given for the current
     * item. sendItemMessage puts the item index in arg1, so one listener can tell the items apart.
     */
    private BatchItemHandler itemHandler = null;
    /**
     * Used only by generateKeyWithCertAsync and updateRsaCertAsync. Its messages carry a
     * CUSCertResponseData object instead of a plain string.
     */
    private CertHandler certHandler = null;
    /**
     * Stays null until setHeaders is called. It is passed to the post models used by
     * verifyPublicKey, changePin, changePinAsync and keyExistAsync. The socket requests built here
     * never receive it.
     */
    private Map<String, String> headers = null;
    /**
     * Used for local key storage, device id lookup, the pin_process resource and the network
     * helper objects. The handlers keep only a weak reference to it, so the listeners stay
     * reachable through this field for as long as the instance lives.
     */
    Context context;

    /**
     * Creates no handlers. Handlers are built lazily by the attach methods, so the synchronous
     * methods never post messages and can run on threads without a Looper.
     */
    public RequestMethodRSA(Context context){
        this.context = context;
    }

    // 分割 RSA 的客户端运算 (libRSAPartition)：密钥块 = 位数(LE) ‖ n ‖ 指数 (各 256 字节，右对齐)，mode 3 即无填充
    // 本地部分 × 服务端部分 mod n
    private byte[] combinePartitionRSASignature(byte[] key, byte[] serverPart, byte[] localPart) {
        // n is the right-most key[1]<<5 bytes ending at offset 260. Worked example: a 1024-bit
        // count of 0x0400 stored little-endian puts 4 in key[1], and 4<<5 gives 128 bytes, read
        // from offsets 132 to 259.
        BigInteger n = keyPart(key, 260);
        // Both partial results are read as positive big-endian integers. Their product is reduced
        // mod n, so the value stays below n and asUnsignedByteArray left-pads it with zero bytes
        // to exactly the modulus length: 128 bytes for 1024 bits and 256 for 2048. Signatures and
        // decrypted blocks therefore always have a fixed length, even when the leading byte is
        // zero.
        return BigIntegers.asUnsignedByteArray(key[1] << 5, new BigInteger(1, serverPart).multiply(new BigInteger(1, localPart)).mod(n));
    }

    // data^x mod n，x 为密钥块中的指数 (公钥 e 或客户端份额 d1)
    private byte[] signPartitionRSA(int mode, byte[] key, byte[] data) {
        // The exponent field ends at offset 516 and the modulus field at 260. With 256-byte
        // fields, this places a 4-byte header before the modulus. The result is data raised to the
        // exponent mod n, padded to the modulus length. Callers pass the decrypted share for the
        // private half and the stored public key block for encryption and verification, so the
        // stored public key must use the same block layout.
        return BigIntegers.asUnsignedByteArray(key[1] << 5, new BigInteger(1, data).modPow(keyPart(key, 516), keyPart(key, 260)));
    }

    // 0：signature^e mod n 等于 data
    private int verifyPartitionRSASignature(int mode, byte[] pubKey, byte[] data, byte[] signature) {
        // Applies the public exponent to the signature and compares every byte with data. Because
        // the recovered value always has the modulus length, data must be the whole padded block
        // rather than the raw content. Any difference in length or content yields -1.
        return Arrays.equals(signPartitionRSA(mode, pubKey, signature), data) ? 0 : -1;
    }

    /**
     * Reads the last key[1]<<5 bytes before end as an unsigned big-endian number. Because the
     * fields are right-aligned, any zero padding at the front of the 256-byte field is skipped.
     * key[1] is the second byte of the little-endian bit count, so the byte count equals bits/8
     * for any bit count that is a multiple of 256, which covers both 1024 (128 bytes) and 2048
     * (256 bytes).
     */
    private static BigInteger keyPart(byte[] key, int end) {
        return new BigInteger(1, Arrays.copyOfRange(key, end - (key[1] << 5), end));
    }

    /**
     * Only these two sizes pass. Entry points that take a length check it before any storage or
     * network access and throw a plain Exception for other values.
     */
    private static boolean keyLenIsSupport(int keyLen) {
        return keyLen == 1024 || keyLen == 2048;
    }

    //region keyDenrandomAction
    private boolean saveKeyAndDenRandom(String userId, String keyTag, String denRandom, String deviceId, String pubKey, int RSAKeyLen) {
        // Writes the registration result p as the public key of userId. The share is still written
        // afterwards whatever this write returned, and true is returned only when both writes
        // succeed.
        boolean save = BusinessLocalPublicUtils.savePubKey(context, userId, pubKey, "RSA", RSAKeyLen);
        //save encrypt DenRandom
        String ssk = keyTag.substring(0, 0 + 16);
        // The device id is appended so that extractDenRandom can later confirm the decrypted value
        // by its suffix. The two parts are joined without a separator, so the id length alone
        // marks where the share ends.
        String plain = denRandom + deviceId;
        String DenrandomPlain = BusinessLocalPublicUtils.encrypt(plain, ssk);
        // extractDenRandom reads this value back from the map entry named DenrandomRSA followed by
        // the key length, for the same userId and length.
        boolean save2 = BusinessLocalPublicUtils.saveDenRandom(context, userId, DenrandomPlain, "RSA", RSAKeyLen);
        return (save && save2);
    }

    /**
     * Re-encrypts a share that is already known, as after a PIN change. plain must be the share
     * without its id, because the id is appended again here to keep the stored format share plus
     * id. The first 16 characters of the new keyTag become the new storage key.
     */
    private boolean saveEncryptedDenRandom(String userId, String keyTag, String plain, String deviceId, int RSAKeyLen) {
        String ssk = keyTag.substring(0, 0 + 16);
        String DenrandomPlain = BusinessLocalPublicUtils.encrypt(plain + deviceId, ssk);
        boolean save = BusinessLocalPublicUtils.saveDenRandom(context, userId, DenrandomPlain, "RSA", RSAKeyLen);
        return save;
    }

    private String extractDenRandom(String userId, String keyTag, int RSAKeyLen) {
        // This may be null when nothing has been stored for this user and length; the result then
        // stays empty.
        HashMap<String, String> denRandom = BusinessLocalPublicUtils.readDenRandom(context, userId, "RSA", RSAKeyLen);
        // The expected suffix is computed again from getId for this user, so a value saved
        // together with a different id is not returned.
        String keyId = BusinessLocalPublicUtils.getId(context, userId);
        String result = "";
        if (denRandom != null) {
            String ssk = keyTag.substring(0, 0 + 16);
            // A different PIN produces a different keyTag and so a different 16-character key.
            // Whatever decrypt then returns must still end with the id to be accepted.
            String msg = BusinessLocalPublicUtils.decrypt(denRandom.get("DenrandomRSA" + RSAKeyLen), ssk);
            // Empty or null plaintext returns an empty string, which every caller reports as a
            // missing share, mostly with 0X00310000.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(msg)) {
                return "";
            }
            // the stored value is the key part followed by the key id
            String id = msg.substring(msg.length() - keyId.length(), msg.length());
            if (keyId.equals(id)) {
                result = msg.substring(0, msg.length() - keyId.length());
            }
        }
        // Never null. Callers test isEmpty before Base64-decoding the share.
        return result;
    }

    //endregion
    //region DigestAction
    private String digestBase64(String info) {
        // Hashes the UTF-8 bytes with SM3, which outputs 32 bytes, and returns them as 44 Base64
        // characters. The digest is deterministic, so PIN-derived keys can be recomputed on every
        // call without storing them.
        byte[] infoData = info.getBytes(Charset.forName("utf-8"));
        byte[] digest = new byte[32];
        SM3Digest digester = new SM3Digest();
        digester.update(infoData, 0, infoData.length);
        digester.doFinal(digest, 0);
        return BusinessLocalPublicUtils.base64encode(digest);
    }

    private String digestConcat(String first, String second) {
        // The two strings are joined without a separator, so ("12","3") and ("1","23") hash alike.
        // With (mask, code) this produces the middlewareKey that goes to the server.
        String result = digestBase64(first + second);
        return result;
    }

    //pin digest
    private String pinDigest(String pin, String userId) {
        // Derives the local storage key from the PIN. Its first 16 characters encrypt and decrypt
        // the stored share in saveKeyAndDenRandom, saveEncryptedDenRandom and extractDenRandom.
        String result;
        boolean pinProcess = true;
        try {
            // If the resource is missing or cannot be read, the PIN-based path stays selected.
            pinProcess = context.getResources().getBoolean(R.bool.pin_process);
        } catch (Exception e) {
            pinProcess = true;
        }
        if (pinProcess) {
            // The "0" between PIN and user code makes this digest differ from digestConcat(pin,
            // userId), so the local key is never the value sent to the server. Example: PIN 1234
            // and user u1 hash "12340u1" here and "1234u1" for the server.
            result = digestBase64(pin + "0" + userId);
        } else {
            // With the flag off, the PIN is not part of the digest. The key then depends only on
            // the id and the user code, and any PIN reaches the same stored share.
            result = digestBase64(BusinessLocalPublicUtils.getId(context, userId) + userId);
        }
        return result;
    }

    //endregion
    //region messages
    private void sendItemMessage(int what, int index, String obj) {
        // Does nothing until attachItemListener has run. arg1 carries the item index; what is 110
        // with a Base64 signature or PKCS#7 structure and 111 with an error code.
        if (itemHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            message.arg1 = index;
            itemHandler.sendMessage(message);
        }
    }

    /**
     * Both outcomes carry a CUSCertResponseData, which CertHandler casts back before calling
     * onCertSuccess or onCertError.
     */
    private void sendCertMessage(int what, CUSCertResponseData obj) {
        if (certHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            certHandler.sendMessage(message);
        }
    }

    /**
     * Always posts what 110 with the complete map. BatchSignHandler hands it to onSuccess, or
     * reports index 0 with 0X00440000 when obj is not a HashMap.
     */
    private void sendBatchSuccess(HashMap<String, String> obj) {
        if (batchHandler != null) {
            Message message = new Message();
            message.what = 110;
            message.obj = obj;
            batchHandler.sendMessage(message);
        }
    }

    /**
     * Common exit for the single-result asynchronous methods. Code 110 carries the result string,
     * which may be empty for operations without output, and 111 an error code. Messages are
     * dropped while no base handler is attached.
     */
    private void sendBaseMessage(int what, String obj) {
        if (baseHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            baseHandler.sendMessage(message);
        }
    }

    /**
     * Package-visible, so code outside this class can report a failed item on the batch channel.
     * what 111 and arg1 are delivered to BatchSignListener.onError with the item index.
     */
    final void sendBatchError(int index, String obj) {
        if (batchHandler != null) {
            Message message = new Message();
            message.what = 111;
            message.obj = obj;
            message.arg1 = index;
            batchHandler.sendMessage(message);
        }
    }

    /**
     * A new CertHandler replaces any earlier one, so certificate callbacks of an earlier call
     * still in flight reach this listener.
     */
    private void attachCertListener(BaseCertListener listener) {
        setCertHandler(new CertHandler(context, listener));
    }

    private void attachListener(BaseListener listener) {
        // The Handler is created on the calling thread and binds to that thread's Looper. The
        // asynchronous method must therefore run on a thread with a Looper, such as the main
        // thread, and listener callbacks run back on it.
        setBaseHandler(new BaseHandler(context, listener));
    }

    private void attachBatchListener(BatchSignListener listener) {
        // Replaced on every batch call. Only the most recent batch's listener receives
        // sendBatchSuccess and sendBatchError messages.
        setBatchHandler(new BatchSignHandler(context, listener));
    }

    private void attachItemListener(SdkErrorListener listener) {
        // Called by the per-item signing methods after their request is issued, so every item
        // re-attaches the listener passed for it.
        setItemHandler(new BatchItemHandler(context, listener));
    }

    private void setCertHandler(CertHandler handler) {
        certHandler = handler;
    }

    private void setBaseHandler(BaseHandler handler) {
        baseHandler = handler;
    }

    private void setBatchHandler(BatchSignHandler handler) {
        batchHandler = handler;
    }

    private void setItemHandler(BatchItemHandler handler) {
        itemHandler = handler;
    }

    //endregion
    //region bridges used by the callback classes of this package
    static String digestConcatFor(RequestMethodRSA rsa, String first, String second) {
        return rsa.digestConcat(first, second);
    }

    /**
     * Returns the share without its id, or an empty string on any mismatch, under the same rules
     * as extractDenRandom.
     */
    static String extractDenRandomFor(RequestMethodRSA rsa, String userId, String keyTag, int RSAKeyLen) {
        return rsa.extractDenRandom(userId, keyTag, RSAKeyLen);
    }

    /**
     * Lets the batch listener start the next item with the same credentials; per-item
     * preconditions are left to the caller, since only batchSignAsync checks the first item's
     * length.
     */
    static void signBatchItemFor(RequestMethodRSA rsa, int index, int algLength, String companyIdentify, String pass, String companyId, String code, String mask, byte[] content, SdkErrorListener itemListener) {
        rsa.signBatchItem(index, algLength, companyIdentify, pass, companyId, code, mask, content, itemListener);
    }

    /**
     * Posts through whatever base handler is attached when called; nothing is sent if none is.
     */
    static void sendBaseMessageFor(RequestMethodRSA rsa, int what, String obj) {
        rsa.sendBaseMessage(what, obj);
    }

    /**
     * The map is posted as it is. Its keys and values are read only by the batch listener.
     */
    static void sendBatchSuccessFor(RequestMethodRSA rsa, HashMap map) {
        rsa.sendBatchSuccess(map);
    }

    /**
     * Used after a PIN change made elsewhere: plain must already be stripped of its id, and keyTag
     * must be the new PIN's digest.
     */
    static boolean saveEncryptedDenRandomFor(RequestMethodRSA rsa, String userId, String keyTag, String plain, String deviceId, int RSAKeyLen) {
        return rsa.saveEncryptedDenRandom(userId, keyTag, plain, deviceId, RSAKeyLen);
    }

    /**
     * Honours the pin_process resource like pinDigest, so the result does not always depend on the
     * PIN.
     */
    static String pinDigestFor(RequestMethodRSA rsa, String pin, String userId) {
        return rsa.pinDigest(pin, userId);
    }

    //endregion
    // region BusinessAction
    //region common
    public RequestMethodRSA setHeaders(Map<String, String> headers) {
        // The map is stored by reference and used on each later post-model call; returning this
        // allows chaining right after construction.
        this.headers = headers;
        return this;
    }

    @SneakyThrows
    public String getPublicKey(int RSAKeyLen, String companyId) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("algorithm length: " + RSAKeyLen);
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, companyId, "RSA", RSAKeyLen);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + RSAKeyLen) : null;
            if (pubKeyStr != null && !pubKeyStr.isEmpty()) {
                return pubKeyStr;
            }
            throw new SyncMobileShieldException("0X00320000");
        } catch (Exception e) {
            // Rethrows unchanged, so the caller sees the original exception type and message.
            throw e;
        }
    }

    /**
     * Checks that the locally stored public key equals the one the server reports and that local
     * key material is present, then returns the key. Error codes: 0X00310000 when no local public
     * key exists, 0X00330000 when the server key differs, 0X00320000 when local key material is
     * missing. pass and companyId are required; companyIdentify is passed on unchecked.
     */
    @SneakyThrows
    public String verifyPublicKey(String companyId, String pass, String companyIdentify, int RSAKeyLen) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pass) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("keyExist:algorithm length: " + RSAKeyLen + " not supported");
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, companyId, "RSA", RSAKeyLen);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + RSAKeyLen) : null;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKeyStr)) {
                throw new SyncMobileShieldException("0X00310000");
            }

            // This synchronous post model performs the request on the calling thread, so the
            // method should not run on the main thread.
            SyncPostModelimpl postModel = new SyncPostModelimpl(context, pass, companyIdentify);
            postModel.setExtraParams(headers);
            InfoBaseDataBean info = postModel.getInfo(companyId, RSAKeyLen, "RSA");
            // Compared as exact strings, so both sides must hold identical Base64 text, not merely
            // the same key.
            String serverPubkey = info.info.publicKey;

            if (!pubKeyStr.equals(serverPubkey)) {
                throw new SyncMobileShieldException("0X00330000");
            }
            // Checked only after the server comparison, so a key mismatch is reported even when
            // local material is also missing.
            if (!BusinessLocalPublicUtils.localKeyExist(context, companyId, "RSA", RSAKeyLen)) {
                throw new SyncMobileShieldException("0X00320000");
            }
            return pubKeyStr;
        } catch (Exception e) {
            throw e;
        }
    }

    //endregion
    //region keymanager
    @SneakyThrows
    public String generateKey(String companyId, String pass, String companyIdentify, int RSAKeyLen, String code, String key, String mask) throws SyncMobileShieldException {
        // Registers a new split key with the server and stores the result on the device. key is
        // the user code and mask the PIN. The server returns the public key block p and the client
        // share d1, and the share is saved encrypted under the PIN-derived key. Returns p as
        // received.
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("generateKeyRSA:algorithm length: " + RSAKeyLen + " not supported");
            }
            // The id is read before registration; the same value is sent to the server and
            // appended to the stored share, so later reads require getId to return it unchanged.
            String id = BusinessLocalPublicUtils.getId(context, key);
            String middlewareKey = digestConcat(mask, key);
            String userKey = pinDigest(mask, key);

            // Both digests are computed before any network access, so failures here leave no
            // server-side state.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                throw new SyncMobileShieldException("0X00880000");
            }
            SocketApi socketApi = new SocketApi(context);
            SocketResponseRSAForm data;

            data = socketApi.registerRsa(companyId, pass, companyIdentify, RSAKeyLen, code, key, middlewareKey, id);
            SocketResponseRSAData.ResponseInfo info = data.Data.responseInfo;
            String p = info.p;
            String DenrandomPlain = info.d1;

            // Both fields must be present. The server has already registered the key at this
            // point, so this error and the save error below follow a successful server call.
            if (p == null || p.isEmpty() || DenrandomPlain == null || DenrandomPlain.isEmpty()) {
                throw new SyncMobileShieldException("0X00200000");
            }
            // The share is encrypted under userKey, the digest with the "0" separator, not under
            // middlewareKey, which was sent.
            boolean res = saveKeyAndDenRandom(key, userKey, DenrandomPlain, id, p, RSAKeyLen);
            if (res == false) {
                throw new SyncMobileShieldException("0X00300000");
            }
            return p;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Verifies the PIN in two steps: the server check, then proof that the PIN-derived key
     * decrypts the local share. Returns true or throws. The return value of checkRsaPin is not
     * read here.
     */
    @SneakyThrows
    public boolean checkPin(String companyId, String pass, String companyIdentify, int RSAKeyLen, String key, String mask) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask)) {
                throw new Exception("parameterIsEmptyOrNull");

            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
            }
            // The server check uses middlewareKey and the local check uses userKey, both from the
            // same mask and key.
            String middlewareKey = digestConcat(mask, key);
            String userKey = pinDigest(mask, key);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                throw new SyncMobileShieldException("0X00880000");
            }

            SocketApi socketApi = new SocketApi(context);
            socketApi.checkRsaPin(RSAKeyLen, companyId, pass, companyIdentify, key, middlewareKey, BusinessLocalPublicUtils.getId(context, key));

            // A wrong PIN or a share saved under another id yields an empty string here.
            String msg = extractDenRandom(key, userKey, RSAKeyLen);

            byte[] msgByte = BusinessLocalPublicUtils.base64decode(msg);
            // The empty-string test comes after the decode call, so base64decode also receives the
            // empty string on failure.
            if (msg.isEmpty() || msgByte == null || msgByte.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }
            return true;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Builds a PKCS#10 request whose signature is produced by the split key. Note the parameter
     * roles: code is passed as the CSR subject to CsrBuilder.create, while subject is used with
     * key in the PIN digests. The hash must be one of the five SHA names listed, and the padded
     * digest must be exactly RSAKeyLen/8 bytes long.
     */
    @SneakyThrows
    public String generateCsr(String companyId, String pass, String companyIdentify, int RSAKeyLen, String code, String key, String subject, String hashAlg) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("getCSR_RSA:algorithm length: " + RSAKeyLen + " not supported");
            } else if (!"SHA1".equals(hashAlg) && !"SHA224".equals(hashAlg) && !"SHA256".equals(hashAlg) && !"SHA384".equals(hashAlg) && !"SHA512".equals(hashAlg)) {
                throw new Exception("getCSR_RSA:hashAlg " + hashAlg + " not supported");
            }
            // The public key stored under key is the one placed in the request, so the CSR matches
            // what was registered.
            HashMap<String, String> pubkeyContent = BusinessLocalPublicUtils.readPubKey(context, key, "RSA", RSAKeyLen);
            String pubkey = pubkeyContent != null ? pubkeyContent.get("PUBKEYRSA" + RSAKeyLen) : null;
            if (pubkey == null || pubkey.isEmpty()) {
                throw new SyncMobileShieldException("0X00310000");
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubkey);
            if (pubKey == null) {
                throw new SyncMobileShieldException("0X00400000");
            }
            RsaPublicKeyWrapper rsaPublicKey = null;
            try {
                // Any parse failure becomes a null key and is reported as 0X00700000.
                rsaPublicKey = RsaPublicKeyWrapper.parseRaw(pubKey);
            } catch (Exception e) {
            }
            if (rsaPublicKey == null) {
                throw new SyncMobileShieldException("0X00700000");
            }
            CsrBuilder csrBuilder = null;
            try {
                csrBuilder = CsrBuilder.create(code, hashAlg, rsaPublicKey);
            } catch (IllegalArgumentException | IOException e) {

            }
            if (csrBuilder == null) {
                throw new SyncMobileShieldException("0X00710000");
            }

            byte[] toSign;
            try {
                // This is the value to be signed; only its padded form leaves the device.
                toSign = csrBuilder.getSignDigest();
            } catch (IOException e) {
                toSign = null;
            }
            if (toSign == null) {
                throw new SyncMobileShieldException("0X00720000");
            }
            byte[] result;
            try {
                // Padded to the modulus bit length rather than RSAKeyLen, and the next check ties
                // the two together. Example: a 2048-bit modulus gives 256 bytes and 256 << 3 =
                // 2048 passes; a stored 1024-bit key with RSAKeyLen 2048 fails.
                result = BusinessLocalPublicUtils.pkcs1Padding1(toSign, rsaPublicKey.getModulus().bitLength());
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                throw new Exception("getCSR_RSA: info after pkcs1Padding1 is empty");
            }
            if (RSAKeyLen != result.length << 3) {
                throw new Exception("getCSR_RSA:algorithm length and plaintext length does not match. plaintext length: " + result.length + " algorithm length:" + RSAKeyLen);
            }

            String middlewareKey = digestConcat(subject, key);
            String userKey = pinDigest(subject, key);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                throw new SyncMobileShieldException("0X00880000");
            }
            SocketApi socketApi = new SocketApi(context);
            SocketResponseRSAForm data;
            // The server receives the padded block in Base64 and returns its partial signature,
            // which is read only after the local share has been checked.
            data = socketApi.signRsa(companyId, pass, companyIdentify, RSAKeyLen, key, BusinessLocalPublicUtils.base64encode(result), middlewareKey, BusinessLocalPublicUtils.getId(context, key));

            String denRandomPlain = extractDenRandom(key, userKey, RSAKeyLen);
            byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
            if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }
            // Local partial: the block raised to the share's exponent mod n, using the modulus
            // stored in the share itself.
            byte[] lib1 = signPartitionRSA(3, sk, result);
            if (lib1 == null || lib1.length == 0) {
                throw new SyncMobileShieldException("0X00950000");
            }
            String signDataStr = data == null ? null : data.Data.responseInfo.signData;
            if (signDataStr == null || signDataStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00210000");
            }
            byte[] lib2;
            try {
                // Decoding failures are caught and reported as 0X00400000, not thrown.
                lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
            } catch (Exception e) {
                lib2 = null;
            }
            if (lib2 == null) {
                throw new SyncMobileShieldException("0X00400000");
            }
            // merge the local partial signature with the server's part
            byte[] sign1 = combinePartitionRSASignature(sk, lib2, lib1);
            if (sign1 == null || sign1.length == 0) {
                throw new SyncMobileShieldException("0X00960000");
            }

            // The signature must be set before getEncoded, since the encoding includes it.
            csrBuilder.setSignature(sign1);
            String csr = null;
            try {
                csr = BusinessLocalPublicUtils.base64encode(csrBuilder.getEncoded());
            } catch (IOException e) {
                csr = null;
            }
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
                throw new SyncMobileShieldException("0X00730000");
            }
            return csr;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Changes the PIN of an existing split key. cert carries the current PIN and mask the new one,
     * both digested with key. The key is first checked against the server copy and local material,
     * then the current PIN is proven, then the server changes it, and finally the local share is
     * re-encrypted under the new PIN's key. Returns true or throws.
     */
    @SneakyThrows
    public boolean changePin(int RSAKeyLen, String companyId, String pass, String companyIdentify, String key, String cert, String mask) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("unsupported algLength for RSA : algLength " + RSAKeyLen);
            }
            HashMap<String, String> key1 = BusinessLocalPublicUtils.readPubKey(context, key, "RSA", RSAKeyLen);
            String pubKeyStr = key1 != null ? key1.get("PUBKEYRSA" + RSAKeyLen) : null;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKeyStr)) {
                throw new SyncMobileShieldException("0X00310000");
            }

            // This post model takes companyId and companyIdentify, while verifyPublicKey passes
            // pass and companyIdentify; pass is used here only in the socket calls.
            SyncPostModelimpl postModel = new SyncPostModelimpl(context, companyId, companyIdentify);
            postModel.setExtraParams(headers);
            InfoBaseDataBean info = postModel.getInfo(key, RSAKeyLen, "RSA");
            String serverPubkey = info.info.publicKey;

            if (!pubKeyStr.equals(serverPubkey)) {
                throw new SyncMobileShieldException("0X00330000");
            }
            if (!BusinessLocalPublicUtils.localKeyExist(context, key, "RSA", RSAKeyLen)) {
                throw new SyncMobileShieldException("0X00320000");
            }

            String middlewareKey = digestConcat(cert, key);
            SocketApi socketApi = new SocketApi(context);
            // Proves the current PIN to the server before the share is read.
            socketApi.checkRsaPin(RSAKeyLen, companyId, pass, companyIdentify, key, middlewareKey, BusinessLocalPublicUtils.getId(context, key));
            String userKey = pinDigest(cert, key);

            // The share is decrypted with the current PIN's key. It must be read before the server
            // change, because afterwards only the new PIN is valid there.
            String PKServerKeyPlain = extractDenRandom(key, userKey, RSAKeyLen);
            byte[] PKServerKey = BusinessLocalPublicUtils.base64decode(PKServerKeyPlain);
            // Unlike the other readers, this check does not reject an empty decoded array.
            if (PKServerKeyPlain.isEmpty() || PKServerKey == null) {
                throw new SyncMobileShieldException("0X00400000");
            }

            String newMiddlewareKey = digestConcat(mask, key);

            socketApi = new SocketApi(context);
            // Both the current and the new middleware digest are sent. The server changes the PIN
            // before the local copy is rewritten, so a failed save below leaves the server on the
            // new PIN and the device on the old one.
            socketApi.changeRsaPin(RSAKeyLen, companyId, pass, companyIdentify, key, middlewareKey, newMiddlewareKey, BusinessLocalPublicUtils.getId(context, key));

            // Re-stores the same share with the same id suffix under the new PIN's key. Old and
            // new entries use the same storage slot, so the old one is overwritten.
            boolean res = saveEncryptedDenRandom(key, pinDigest(mask, key), PKServerKeyPlain, BusinessLocalPublicUtils.getId(context, key), RSAKeyLen);
            if (res == false) {
                throw new SyncMobileShieldException("0X00300000");
            }
            return true;
        } catch (Exception e) {
            throw e;
        }

    }

    //endregion
    //region cert
    @SneakyThrows
    public boolean verifySignature(int RSAKeyLen, String key, byte[] content, byte[] signedData) throws SyncMobileShieldException {
        // Verifies a raw signature locally with the stored public key; there is no network access.
        // content must fit one padded block, at most 117 bytes for 1024 bits and 245 for 2048,
        // which is why lengths above RSAKeyLen/8 - 11 are refused. Mismatch throws 0X00340000;
        // success returns true.
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || content == null || content.length == 0 || signedData == null || signedData.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen) || ((RSAKeyLen >> 3) - 11) < content.length) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + RSAKeyLen);
            }
            // The content is padded exactly as the signing methods pad it, so only signatures made
            // over the same padded block verify.
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, RSAKeyLen);
            if (message == null || message.length == 0) {
                throw new SyncMobileShieldException("0X00410000");
            }
            HashMap<String, String> key1 = BusinessLocalPublicUtils.readPubKey(context, key, "RSA", RSAKeyLen);
            String pubKeyStr = key1 != null ? key1.get("PUBKEYRSA" + RSAKeyLen) : null;
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00320000");
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubKeyStr);
            if (pubKey == null) {
                throw new SyncMobileShieldException("0X00400000");
            }
            // The signature is raised to the public exponent and compared with the padded block
            // byte by byte.
            if (verifyPartitionRSASignature(3, pubKey, message, signedData) != 0) {
                throw new SyncMobileShieldException("0X00340000");
            }
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends content and signature to the server for verification. The content is padded locally
     * first, with the same length limit as local verification. Returns true once verifyRsa returns
     * without throwing; no field of its result is read.
     */
    @SneakyThrows
    public boolean serverVerify(String companyId, String pass, String companyIdentify, int RSAKeyLen, String key, byte[] content, byte[] signedData) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || signedData == null || signedData.length == 0 || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen) || ((RSAKeyLen >> 3) - 11) < content.length) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + RSAKeyLen);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, RSAKeyLen);
            if (message == null || message.length == 0) {
                throw new SyncMobileShieldException("0X00410000");
            }
            SocketApi socketApi = new SocketApi(context);
            socketApi.verifyRsa(companyId, pass, companyIdentify, RSAKeyLen, key, BusinessLocalPublicUtils.base64encode(message), BusinessLocalPublicUtils.base64encode(signedData), BusinessLocalPublicUtils.getId(context, key));
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decrypts one RSA block with the split key. content must be exactly one modulus-length block:
     * 128 bytes for 1024 bits, 256 for 2048. The server returns its partial result, the device
     * applies its share, and the product is the padded plaintext. The plaintext is unpadded and
     * must be between 1 and algLength/8 - 11 bytes long.
     */
    @SneakyThrows
    public byte[] decryptData(int algLength, String companyIdentify, String pass, String companyId, String code, String mask, byte[] content) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength) || algLength != (content.length << 3)) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + algLength);
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            SocketApi socketApi = new SocketApi(context);
            // The ciphertext goes to the server unpadded, and the server's reply arrives before
            // the local share is read.
            SocketResponseRSAForm data = socketApi.decryptRsa(algLength, companyIdentify, pass, companyId, code, middlewareKey, BusinessLocalPublicUtils.base64encode(content), BusinessLocalPublicUtils.getId(context, code));
            String denRandomPlain = extractDenRandom(code, userKey, algLength);
            byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
            if (denRandomPlain.isEmpty() || sk == null) {
                throw new SyncMobileShieldException("0X00310000");
            }
            // The local share is applied to the ciphertext itself, the same value the server
            // received.
            byte[] lib1 = signPartitionRSA(3, sk, content);
            if (lib1 == null || lib1.length == 0) {
                throw new SyncMobileShieldException("0X00920000");
            }
            String decDataStr = data.Data.responseInfo.decData;
            if (decDataStr == null || decDataStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00930000");
            }
            byte[] lib2 = BusinessLocalPublicUtils.base64decode(decDataStr);
            if (lib2 == null || lib2.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            }
            // This yields the padded plaintext block at full modulus length.
            byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
            if (data_out == null || data_out.length == 0) {
                throw new SyncMobileShieldException("0X00940000");
            }
            byte[] result = null;
            try {
                // A padding failure is swallowed and becomes a null result, reported below as
                // 0X00420000.
                result = BusinessLocalPublicUtils.unPKCS1Padding1(data_out);
            } catch (Exception e) {
            }
            if (result == null || result.length == 0 || (result.length > ((algLength >> 3) - 11))) {
                throw new SyncMobileShieldException("0X00420000");
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Encrypts locally with the stored public key and returns raw bytes, while encryptAsync
     * returns Base64. Content is limited to algLength/8 - 11 bytes, for example 117 for 1024 bits.
     * The padded block must have exactly the key's byte length, otherwise 0X00410000 is thrown.
     */
    @SneakyThrows
    public byte[] encrypt(int algLength, String code, byte[] content) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("keyLen with RSA enc only can be 1024 or 2048");
            }
            int contentLen = content.length;
            // keyBitLen holds the key length in bytes, not bits: 2048 >> 3 = 256.
            int keyBitLen = algLength >> 3;
            int maxContentLen = keyBitLen - 11;
            if (contentLen > maxContentLen) {
                throw new Exception("data length is incorrect with kenLen : " + algLength + " , data length can not be longer  than " + maxContentLen + ". data length :" + content.length);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, algLength);
            if (message.length != keyBitLen) {
                throw new SyncMobileShieldException("0X00410000");
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00320000");
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubKeyStr);
            if (pubKey == null || pubKey.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            }
            // The padded block is raised to the public exponent of the stored block; the result is
            // always modulus-length.
            byte[] lib1 = signPartitionRSA(3, pubKey, message);
            if (lib1 == null || lib1.length == 0) {
                throw new SyncMobileShieldException("0X00910000");
            }
            return lib1;
        } catch (Exception e) {
            throw e;
        }
    }
    //endregion

    //region dataSign

    @SneakyThrows
    public boolean verifyPkcs7(byte[] content, byte[] pkcs7Data) {
        // Verifies a detached PKCS#7 structure: the signature data is parsed first and the content
        // is then fed separately. The result is the verifier's own boolean, so a mismatch returns
        // false rather than throwing; only empty input throws.
        try {
            if (content == null || content.length == 0 || pkcs7Data == null || pkcs7Data.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            Sm2Verifier verifier = new Sm2Verifier(pkcs7Data);
            verifier.update(content);
            return verifier.verify();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Verifies by recovering the signed bytes with a certificate's public key and comparing them
     * with originData. The choice of padding comes from funcValue. Unlike most methods here, it
     * throws SdkException and the checked JCE exceptions directly.
     */
    public boolean verifyWithCertificate(byte[] certData, byte[] originData, byte[] signedData, int funcValue) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
        if (originData == null || certData == null || originData.length == 0 || certData.length == 0 || signedData == null || signedData.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }
        Cipher c;
        CertificateFactory certificatefactory = CertificateFactory.getInstance("X509");
        Certificate cert = null;
        try {
            // Any parse failure is rethrown as an SdkException with a fixed message.
            cert = certificatefactory.generateCertificate(new ByteArrayInputStream(certData));
        } catch (CertificateException e) {
            throw new SdkException("certificate could not be parsed");
        }
        PublicKey publicKey = cert.getPublicKey();
        // Only 0, 16, 17 and 18 are accepted. The branches below map 0 and 17 to PKCS#1 v1.5, 18
        // to OAEP and 16 to no padding.
        if (funcValue == 0 || funcValue == 17 || funcValue == 18 || funcValue == 16) {
            c = null;
        } else {
            throw new SdkException("unsupported paddingModel: " + funcValue);
        }
        if (funcValue == 0 || funcValue == 17) {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
        if (funcValue == 18) {
            c = Cipher.getInstance("RSA/ECB/OAEPPadding");
        }
        if (funcValue == 16) {
            c = Cipher.getInstance("RSA/ECB/NoPadding");
        }
        // In decrypt mode, the public key recovers the block that was raised to the private
        // exponent. With PKCS1Padding the padding is removed, so originData must be the exact
        // signed bytes; with NoPadding it must be the full modulus-length block.
        c.init(Cipher.DECRYPT_MODE, publicKey);
        c.update(signedData);
        // The output of update is not kept; only what doFinal returns is compared.
        byte[] finalData = c.doFinal();
        return Arrays.equals(finalData, originData);

    }

    /**
     * Synchronous one-shot signature. The content, at most key bytes minus 11 (117 for 1024 bits,
     * 245 for 2048), is padded to a full block. The server signs the block with its share, the
     * device applies its own share, and the product mod n is returned as Base64. The local share
     * is read only after the server call returns, so a local failure (0X00310000) is reported
     * after the network round trip.
     */
    @SneakyThrows
    public String signDataRsa(String companyIdentify, String pass, String companyId, int RSAKeyLen, String code, String mask, byte[] content) throws SyncMobileShieldException {
        try {

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
            }
            int contentLen = content.length;
            int keyBitLen = RSAKeyLen >> 3;
            int maxContentLen = keyBitLen - 11;
            if (contentLen > maxContentLen) {
                throw new Exception("data length is incorrect with keyLen : " + RSAKeyLen + " , data length can not be longer  than " + maxContentLen + ". data length :" + content.length);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, RSAKeyLen);
            if (message == null || message.length == 0) {
                throw new SyncMobileShieldException("0X00410000");
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                throw new SyncMobileShieldException("0X00880000");
            }
            SocketApi socketApi = new SocketApi(context);
            // The padded block, not the raw content, is sent, so both sides exponentiate the same
            // number. middlewareKey is sent in place of the PIN.
            SocketResponseRSAForm data = socketApi.signRsa(companyIdentify, pass, companyId, RSAKeyLen, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code));
            String denRandomPlain = extractDenRandom(code, userKey, RSAKeyLen);
            byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
            if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }
            // Local partial result: the padded block raised to the share's exponent mod the
            // share's modulus.
            byte[] lib1 = signPartitionRSA(3, sk, message);
            if (lib1 == null || lib1.length == 0) {
                throw new SyncMobileShieldException("0X00950000");
            }
            String signDataStr = data == null ? null : data.Data.responseInfo.signData;
            if (signDataStr == null || signDataStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00210000");
            }
            byte[] lib2;
            try {
                lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
            } catch (Exception e) {
                lib2 = null;
            }
            if (lib2 == null) {
                throw new SyncMobileShieldException("0X00400000");
            }
            // Same combination as in generateCsr: the two partial results multiplied mod n, at
            // fixed modulus length.
            byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
            if (data_out == null || data_out.length == 0) {
                throw new SyncMobileShieldException("0X00960000");
            }
            String result = BusinessLocalPublicUtils.base64encode(data_out);
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    //endregion
    // endregion
    //region asyncMethod
    private void signBatchItem(int index, int algLength, String companyIdentify, String pass, String companyId, String code, String mask, byte[] content, SdkErrorListener itemListener) {
        // Signs one batch item asynchronously and reports it under index. Failures before the
        // request is sent call itemListener directly on the calling thread. Failures after it, and
        // the final Base64 signature, travel through the item handler, which delivers what 110 to
        // onErrorCode and what 111 to onError. The content length is not checked here; padding
        // failures report 0X00410000.
        byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, algLength);
        if (message == null || message.length == 0) {
            itemListener.onError(index, "0X00410000");
            return;
        }
        String middlewareKey = digestConcat(mask, code);
        String userKey = pinDigest(mask, code);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
            itemListener.onError(index, "0X00880000");
            return;
        }
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        // Anonymous listener capturing message, code, userKey and index, so each item's callback
        // completes the item it started.
        SocketDataListener listener = new SocketDataListener() {
            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                // The server reported an error; its result code is forwarded with the item index.
                sendItemMessage(111, index, data.result);
            }

            @Override
            public void onRawData(Object obj) {
                // The share is read on the callback thread, after the server has answered.
                String denRandomPlain = extractDenRandom(code, userKey, algLength);
                byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                    sendItemMessage(111, index, "0X00310000");
                    return;
                }
                byte[] lib1 = signPartitionRSA(3, sk, message);
                if (lib1 == null || lib1.length == 0) {
                    sendItemMessage(111, index, "0X00950000");
                    return;
                }
                SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                if (signDataStr == null || signDataStr.isEmpty()) {
                    sendItemMessage(111, index, "0X00210000");
                    return;
                }
                byte[] lib2 = null;
                try {
                    lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                } catch (Exception e) {
                }
                if (lib2 == null) {
                    sendItemMessage(111, index, "0X00400000");
                    return;
                }
                byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                if (data_out == null || data_out.length == 0) {
                    sendItemMessage(111, index, "0X00960000");
                    return;
                }
                // The combined signature is posted with what 110, which BatchItemHandler hands to
                // onErrorCode with the index.
                sendItemMessage(110, index, BusinessLocalPublicUtils.base64encode(data_out));
            }
        };
        socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
        // Attached after the request is issued. The callback reads itemHandler only when it runs,
        // so it uses whatever listener is attached at that moment.
        attachItemListener(itemListener);
    }

    /**
     * Signs one batch item as PKCS#7. The certificate is parsed, a signer computes the bytes to
     * sign over content, and those bytes are padded and split-signed as in signBatchItem. The
     * signer then wraps the combined signature into a PKCS#7 structure posted as Base64. An
     * unreadable certificate stream reports 0X00970000; a signer that cannot produce input reports
     * 0X00980000.
     */
    final void signPkcs7BatchItem(int index, String companyIdentify, String pass, String companyId, int algLength, String code, String mask, byte[] content, String cert, String hashAlg, SdkErrorListener itemListener) {
        X509CertificateObject[] certs = new X509CertificateObject[1];
        byte[] toSign = null;
        ASN1InputStream certStream = null;
        try {
            certStream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(cert));
        } catch (Exception e) {
        }
        if (certStream == null) {
            itemListener.onError(index, "0X00970000");
            return;
        }
        ASN1Sequence certSequence;
        try {
            // A read or cast failure is printed and leaves certSequence null; the next step then
            // fails and is caught in turn.
            certSequence = (ASN1Sequence) certStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            certSequence = null;
        }
        X509CertificateObject certHolder;
        try {
            certHolder = new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(certSequence));
        } catch (Exception e) {
            e.printStackTrace();
            certHolder = null;
        }
        // certs may hold null here; any resulting failure appears as a null signer or empty toSign
        // and is reported as 0X00980000.
        certs[0] = certHolder;
        Sm2Verifier signer = null;
        try {
            signer = new Sm2Verifier(null, certs, hashAlg, new Date());
        } catch (Exception e) {
        }
        if (signer != null) {
            try {
                signer.update(content);
                // These are the attribute or content bytes the PKCS#7 signature covers; they must
                // be produced before padding and sent unchanged to the server.
                toSign = signer.getSignInput();
            } catch (Exception e) {
            }
        }
        if (signer == null || toSign == null || toSign.length == 0) {
            itemListener.onError(index, "0X00980000");
            return;
        }
        byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(toSign, algLength);
        if (message == null || message.length == 0) {
            itemListener.onError(index, "0X00410000");
            return;
        }
        String middlewareKey = digestConcat(mask, code);
        String userKey = pinDigest(mask, code);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
            itemListener.onError(index, "0X00880000");
            return;
        }
        // A copy is needed because signer is reassigned above; the anonymous class can capture
        // only effectively final locals. The same signer object builds the final structure, so the
        // signature matches the input it produced.
        Sm2Verifier pkcs7Signer = signer;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        SocketDataListener listener = new SocketDataListener() {
            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendItemMessage(111, index, data.result);
            }

            @Override
            public void onRawData(Object obj) {
                String denRandomPlain = extractDenRandom(code, userKey, algLength);
                byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                    sendItemMessage(111, index, "0X00310000");
                    return;
                }
                byte[] lib1 = signPartitionRSA(3, sk, message);
                if (lib1 == null || lib1.length == 0) {
                    sendItemMessage(111, index, "0X00950000");
                    return;
                }
                SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                if (signDataStr == null || signDataStr.isEmpty()) {
                    sendItemMessage(111, index, "0X00210000");
                    return;
                }
                byte[] lib2 = null;
                try {
                    lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                } catch (Exception e) {
                }
                if (lib2 == null) {
                    sendItemMessage(111, index, "0X00400000");
                    return;
                }
                byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                if (data_out == null || data_out.length == 0) {
                    sendItemMessage(111, index, "0X00960000");
                    return;
                }
                byte[] pkcs7 = new byte[0];
                try {
                    // A builder failure keeps the empty array and is reported as 0X00990000.
                    pkcs7 = pkcs7Signer.buildSignedData(data_out);
                } catch (Exception e) {
                }
                if (pkcs7 == null || pkcs7.length == 0) {
                    sendItemMessage(111, index, "0X00990000");
                    return;
                }
                sendItemMessage(110, index, BusinessLocalPublicUtils.base64encode(pkcs7));
            }
        };
        socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
        attachItemListener(itemListener);
    }

    /**
     * Asynchronous PIN change. The local public key is checked here; the server key lookup and the
     * remaining steps run in RsaKeyInfoListener, which receives this instance to reach the private
     * helpers. A missing local key calls onError directly on the calling thread; later outcomes
     * arrive through the base handler.
     */
    @SneakyThrows
    public void changePinAsync(int algLength, String companyIdentify, String pass, String companyId, String code, String cert, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("unsupported algLength for RSA : algLength " + algLength);
            }

            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKeyStr)) {
                baseListener.onError("0X00310000");
                return;
            }
            // Unlike the synchronous version, this post model takes companyIdentify and companyId
            // and receives the headers through setHeaders.
            PostModelimpl postModel = new PostModelimpl(context, companyIdentify, companyId);
            postModel.setHeaders(headers);
            postModel.getInfo(code, algLength, "RSA", new RsaKeyInfoListener(this, pubKeyStr, code, algLength, cert, companyIdentify, pass, companyId, mask));
            // Attached after getInfo starts; the listener object posts only when its callback
            // runs, so attaching afterwards still routes later results here.
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Requests a certificate for an existing key from user data; no PIN digest is sent. Success
     * posts the certificate string; a response without a certificate posts 0X00110000. pass and
     * companyIdentify are not checked for emptiness.
     */
    @SneakyThrows
    public void genCertWithP10Info(int algLength, String companyId, String pass, String companyIdentify, String code, String cert, UserInfoForP10Data userInfo, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || null == userInfo || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("genCertRSAWithP10Info:algorithm length: " + algLength + " not supported");
            }

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    // The cast assumes the raw object is the RSA response form; the certificate
                    // text is passed on unchanged.
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String cert = data.Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseMessage(111, "0X00110000");
                    } else {
                        sendBaseMessage(110, cert);
                    }
                }
            };
            socketRequestSender.genRsaCertWithP10(algLength, companyId, pass, companyIdentify, code, cert, userInfo, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Requests a certificate for the stored key, authenticated by middlewareKey alone; the local
     * share is not read. The outcome is the certificate string or 0X00110000.
     */
    @SneakyThrows
    public void genCertAsync(int algLength, String companyIdentify, String pass, String companyId, String code, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("genCert:algorithm length: " + algLength + " not supported");
            }

            // Only the server-side digest is needed, since no local private operation follows.
            String middlewareKey = digestConcat(mask, code);

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String cert = data.Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseMessage(111, "0X00110000");
                    } else {
                        sendBaseMessage(110, cert);
                    }
                }
            };
            socketRequestSender.genRsaCertWithPin(algLength, companyIdentify, pass, companyId, code, middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Like genCertAsync but also sends certInfo, which must not be empty. The outcome is either
     * the certificate or 0X00110000.
     */
    @SneakyThrows
    public void applyCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, String certInfo, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certInfo) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("genCert:algorithm length: " + algLength + " not supported");
            }

            String middlewareKey = digestConcat(mask, code);

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String cert = data.Data.responseInfo.cert;
                    // The empty-certificate test is written in the opposite order to genCertAsync
                    // but has the same effect.
                    if (cert != null && !cert.isEmpty()) {
                        sendBaseMessage(110, cert);
                    } else {
                        sendBaseMessage(111, "0X00110000");
                    }
                }
            };
            socketRequestSender.genRsaCertWithUserInfo(companyIdentify, pass, companyId, algLength, code, middlewareKey, BusinessLocalPublicUtils.getId(context, code), certInfo, listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Registers a new split key and obtains a certificate in one request. Results are
     * CUSCertResponseData delivered through the cert handler. An empty digest reports 0X00880000
     * directly through onCertError. Missing p or d1 reports 0X00200000; a failed local save
     * reports 0X00300000 after the server has already issued the key.
     */
    @SneakyThrows
    public void generateKeyWithCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, CertBusData certBusData, BaseCertListener baseCertListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseCertListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
            }
            // The id is read once here and reused both in the request and as the stored share's
            // suffix.
            String id = BusinessLocalPublicUtils.getId(context, code);
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                CUSCertResponseData response = new CUSCertResponseData();
                response.errorCode = "0X00880000";
                baseCertListener.onCertError(response);
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    // Server-side errors carry both the result code and the message.
                    CUSCertResponseData response = new CUSCertResponseData();
                    response.errorCode = data.result;
                    response.errorMsg = data.msg;
                    sendCertMessage(111, response);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    SocketResponseRSAData.ResponseInfo info = data.Data.responseInfo;
                    String p = info.p;
                    String DenrandomPlain = info.d1;
                    if (p == null || p.isEmpty() || DenrandomPlain == null || DenrandomPlain.isEmpty()) {
                        CUSCertResponseData response = new CUSCertResponseData();
                        response.errorCode = "0X00200000";
                        sendCertMessage(111, response);
                        return;
                    }
                    // Public key and encrypted share are stored before success is posted, so a
                    // listener that sees success can use the key at once.
                    if (!saveKeyAndDenRandom(code, userKey, DenrandomPlain, id, p, algLength)) {
                        CUSCertResponseData response = new CUSCertResponseData();
                        response.errorCode = "0X00300000";
                        sendCertMessage(111, response);
                        return;
                    }
                    CUSCertResponseData response = new CUSCertResponseData();
                    SocketResponseRSAData responseData = data.Data;
                    // Success copies result, message and certificate from the server and adds the
                    // public key p.
                    response.errorCode = responseData.result;
                    response.errorMsg = responseData.msg;
                    response.cert = responseData.responseInfo.cert;
                    response.publicKey = p;
                    sendCertMessage(110, response);
                }
            };
            socketRequestSender.registRsaCert(companyIdentify, pass, companyId, algLength, code, middlewareKey, id, certBusData, listener);
            attachCertListener(baseCertListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Requests a new certificate for an existing key from business data, without a PIN digest.
     * Success carries the server's result code and the certificate; a response without one reports
     * 0x00000061, written with a lowercase x and a different digit pattern from the other codes.
     */
    @SneakyThrows
    public void updateRsaCertAsync(String companyIdentify, String pass, String companyId, int RSAKeyLen, String code, CertBusData certBusData, BaseCertListener baseCertListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseCertListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("updateRSACert:algorithm length: " + RSAKeyLen + " not supported");
            }

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    CUSCertResponseData response = new CUSCertResponseData();
                    response.errorCode = data.result;
                    response.errorMsg = data.msg;
                    sendCertMessage(111, response);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String cert = data.Data.responseInfo.cert;
                    if (cert != null && !cert.isEmpty()) {
                        CUSCertResponseData response = new CUSCertResponseData();
                        response.errorCode = data.Data.result;
                        response.cert = data.Data.responseInfo.cert;
                        sendCertMessage(110, response);
                    } else {
                        CUSCertResponseData response = new CUSCertResponseData();
                        response.errorCode = "0x00000061";
                        sendCertMessage(111, response);
                    }

                }
            };
            socketRequestSender.genRsaCertWithBusData(companyIdentify, pass, companyId, RSAKeyLen, code, BusinessLocalPublicUtils.getId(context, code), certBusData, listener);
            attachCertListener(baseCertListener);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Revokes the certificate for the key without a PIN digest. Any raw response counts as success
     * and posts an empty string.
     */
    @SneakyThrows
    public void logoutRsaCertAsync(String companyIdentify, String pass, String companyId, int RSAKeyLen, String code, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("logoutRSACert:algorithm length: " + RSAKeyLen + " not supported");
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    sendBaseMessage(110, "");
                }
            };

            socketRequestSender.revokeRsaCert(companyIdentify, pass, companyId, RSAKeyLen, code, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends a padded block and the signature for server-side verification and reports success as
     * an empty string. Content above algLength/8 - 11 bytes throws before anything is sent; a
     * padding failure calls onError directly.
     */
    @SneakyThrows
    public void serverVerifyAsync(String companyIdentify, String pass, String companyId, int RSAKeyLen, String code, byte[] content, byte[] signedData, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || signedData == null || signedData.length == 0 || baseListener == null || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen) || ((RSAKeyLen >> 3) - 11) < content.length) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + RSAKeyLen);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, RSAKeyLen);
            if (message == null || message.length == 0) {
                baseListener.onError("0X00410000");
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    sendBaseMessage(110, "");
                }
            };

            socketRequestSender.verifyRsa(companyIdentify, pass, companyId, RSAKeyLen, code, BusinessLocalPublicUtils.base64encode(message), BusinessLocalPublicUtils.base64encode(signedData), BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous counterpart of verifyPublicKey. A missing local key calls onError directly.
     * Otherwise the server key is fetched and compared as a string, local material is checked, and
     * the public key is posted on success. The post model takes pass and companyId.
     */
    @SneakyThrows
    public void keyExistAsync(String code, String pass, String companyId, int algLength, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pass) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("keyExist:algorithm length: " + algLength + " not supported");
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKeyStr)) {
                baseListener.onError("0X00310000");
                return;
            } else {
                PostModelimpl postModel = new PostModelimpl(context, pass, companyId);
                postModel.setHeaders(headers);
                // A local copy captured by the anonymous listener below.
                String finalPubkeyStr = pubKeyStr;
                postModel.getInfo(code, algLength, "RSA", new IInfoListener() {
                    @Override
                    public void onError(String errorCode) {
                        sendBaseMessage(111, errorCode);
                    }

                    @Override
                    public void onSuccess(InfoBaseDataBean data) {
                        String serverPubkey = data.info.publicKey;

                        // Exact string comparison, as in verifyPublicKey: 0X00330000 on mismatch,
                        // then 0X00320000 when local material is missing.
                        if (!finalPubkeyStr.equals(serverPubkey)) {
                            sendBaseMessage(111, "0X00330000");
                            return;
                        }
                        if (!BusinessLocalPublicUtils.localKeyExist(context, code, "RSA", algLength)) {
                            sendBaseMessage(111, "0X00320000");
                            return;
                        }
                        sendBaseMessage(110, finalPubkeyStr);
                    }
                });
                attachListener(baseListener);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous counterpart of generateKey. Here code is the value sent to registRsa and key
     * the user code used for digests, storage and the id. Success posts the public key p once it
     * and the encrypted share are saved.
     */
    @SneakyThrows
    public void generateKeyAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String key, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("generateKeyRSA:algorithm length: " + algLength + " not supported");
            }

            // Computed before the request and captured by the callback, so storage uses the id
            // that was sent.
            String id = BusinessLocalPublicUtils.getId(context, key);
            String middlewareKey = digestConcat(mask, key);
            String userKey = pinDigest(mask, key);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    SocketResponseRSAData.ResponseInfo info = data.Data.responseInfo;
                    String p = info.p;
                    String DenrandomPlain = info.d1;
                    if (p == null || p.isEmpty() || DenrandomPlain == null || DenrandomPlain.isEmpty()) {
                        sendBaseMessage(111, "0X00200000");
                        return;
                    }
                    // The share is saved under key, which keeps the user code consistent with the
                    // digests above.
                    boolean res = saveKeyAndDenRandom(key, userKey, DenrandomPlain, id, p, algLength);
                    if (res == false) {
                        sendBaseMessage(111, "0X00300000");
                        return;
                    }
                    sendBaseMessage(110, p);
                }
            };

            socketRequestSender.registRsa(companyIdentify, pass, companyId, algLength, code, key, middlewareKey, id, listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Registers a key together with certificate data in cert. Only the public key p is posted on
     * success; any certificate in the response is not returned here. The share is stored as in
     * generateKeyAsync.
     */
    @SneakyThrows
    public void genKeyAndCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, String cert, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("genKey&Cert:algorithm length: " + algLength + " not supported");
            }

            String id = BusinessLocalPublicUtils.getId(context, code);
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    SocketResponseRSAData.ResponseInfo info = data.Data.responseInfo;
                    String p = info.p;
                    String DenrandomPlain = info.d1;
                    if (p == null || p.isEmpty() || DenrandomPlain == null || DenrandomPlain.isEmpty()) {
                        sendBaseMessage(111, "0X00200000");
                        return;
                    }
                    boolean res = saveKeyAndDenRandom(code, userKey, DenrandomPlain, id, p, algLength);
                    if (res == false) {
                        sendBaseMessage(111, "0X00300000");
                        return;
                    }
                    sendBaseMessage(110, p);
                }
            };

            socketRequestSender.registRsaCertUserInfo(companyIdentify, pass, companyId, algLength, code, middlewareKey, id, cert, listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Revokes the certificate through revokeRsaCertSWCA with the PIN digest. Any raw response
     * posts an empty success string.
     */
    @SneakyThrows
    public void logoutCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("logoutCert:algorithm length: " + algLength + " not supported");
            }

            String middlewareKey = digestConcat(mask, code);

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    sendBaseMessage(110, "");
                }
            };
            socketRequestSender.revokeRsaCertSWCA(companyIdentify, pass, companyId, algLength, code, middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);

            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Updates the certificate through updateRsaCert. Unlike the other calls, mask is sent as given
     * rather than digested, and it is not among the checked inputs.
     */
    @SneakyThrows
    public void updateCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("updateRSACert:algorithm length: " + algLength + " not supported");
            }

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    sendBaseMessage(110, "");
                }
            };
            socketRequestSender.updateRsaCert(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.getId(context, code), mask, listener);

            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Replaces the certificate using the PIN digest and the supplied cert. The new certificate
     * string is posted, or 0X00110000 when the response has none.
     */
    @SneakyThrows
    public void replaceCertAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask,String cert, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("updateCert:algorithm length: " + algLength + " not supported");
            }
            String middlewareKey = digestConcat(mask, code);
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    SocketResponseRSAData.ResponseInfo info = data.Data.responseInfo;
                    String cert = info.cert;
                    if (cert == null || cert.isEmpty()) {
                        sendBaseMessage(111, "0X00110000");
                        return;
                    }
                    sendBaseMessage(110, cert);
                }
            };
            socketRequestSender.updateRsaCertSWCA(companyIdentify, pass, companyId, algLength, code, middlewareKey, BusinessLocalPublicUtils.getId(context, code), cert, listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stores a signing certificate locally with no network access. The listener is called directly
     * on the calling thread, without a handler: an empty string on success, 0X00300000 when the
     * save fails. code and certPlain are not checked here.
     */
    @SneakyThrows
    public void saveSignCertAsync(int algLength, String code, String certPlain, BaseListener baseListener) {
        try {
            if (!keyLenIsSupport(algLength)) {
                throw new Exception("saveSignCert:algorithm length: " + algLength + " not supported");
            }
            boolean saveSignCert = BusinessLocalPublicUtils.saveSignCert(context, code, certPlain, "RSA", algLength);
            if (saveSignCert) {
                baseListener.onSuccess("");
            } else {
                baseListener.onError("0X00300000");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reads the stored signing certificate for code and key length and calls the listener
     * directly. An absent or empty entry reports 0X00310000.
     */
    @SneakyThrows
    public void readSignCertAsync(int algLength, String code, BaseListener baseListener) {
        try {
            if (!keyLenIsSupport(algLength)) {
                throw new Exception("readSignCert:algorithm length: " + algLength + " not supported");
            }

            HashMap<String, String> readSignCert = BusinessLocalPublicUtils.readSignCert(context, code, "RSA", algLength);
            if (readSignCert != null) {
                // The entry name matches the one the save side is expected to use: SignCertRSA
                // followed by the key length.
                String SignCert = readSignCert.get("SignCertRSA" + algLength);
                if (!SignCert.isEmpty()) {
                    baseListener.onSuccess(SignCert);
                } else
                    baseListener.onError("0X00310000");
            } else
                baseListener.onError("0X00310000");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Listener form of getPublicKey, called synchronously on the calling thread. A missing key
     * reports 0X00320000 instead of throwing.
     */
    @SneakyThrows
    public void getPublicKeyAsync(int algLength, String code, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("algorithm length: " + algLength);
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                baseListener.onError("0X00320000");
                return;
            }
            baseListener.onSuccess(pubKeyStr);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Listener form of encrypt: the same limits and steps, but the ciphertext is delivered
     * Base64-encoded through onSuccess on the calling thread. Validation failures still throw.
     */
    @SneakyThrows
    public void encryptAsync(int algLength, String code, byte[] content, BaseListener baseListener) {
        try {

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("keyLen with RSA enc only can be 1024 or 2048");
            }
            int contentLen = content.length;
            int keyBitLen = algLength >> 3;
            int maxContentLen = keyBitLen - 11;
            if (contentLen > maxContentLen) {
                throw new Exception("data length is incorrect with kenLen : " + algLength + " , data length can not be longer  than " + maxContentLen + ". data length :" + content.length);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, algLength);
            // The length of the padded block must equal the key's byte count, for example 128 for
            // 1024 bits.
            if (message.length != keyBitLen) {
                baseListener.onError("0X00410000");
                return;
            }
            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                baseListener.onError("0X00320000");
                return;
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubKeyStr);
            if (pubKey == null || pubKey.length == 0) {
                baseListener.onError("0X00400000");
                return;
            }
            byte[] lib1 = signPartitionRSA(3, pubKey, message);
            if (lib1 != null && lib1.length != 0) {
                baseListener.onSuccess(BusinessLocalPublicUtils.base64encode(lib1));
                return;
            }
            baseListener.onError("0X00910000");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous form of decryptData. content must be one full block; the unpadded plaintext is
     * posted as Base64. The middlewareKey and userKey results are not checked for emptiness before
     * the request.
     */
    @SneakyThrows
    public void decryptAsync(int algLength, String companyIdentify, String pass, String companyId, String code, String mask, byte[] content, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength) || algLength != (content.length << 3)) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + algLength);
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    // This runs only after the server's partial result has arrived; a share that
                    // cannot be read reports 0X00310000 without using the response.
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    byte[] lib1 = signPartitionRSA(3, sk, content);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00920000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    // Despite its name, this variable holds the server's decryption part.
                    String signDataStr = data.Data.responseInfo.decData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00930000");
                        return;
                    }
                    byte[] lib2 = BusinessLocalPublicUtils.base64decode(signDataStr);
                    if (lib2 == null || lib2.length == 0) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out1 = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out1 == null || data_out1.length == 0) {
                        sendBaseMessage(111, "0X00940000");
                        return;
                    }

                    byte[] result = null;
                    try {
                        result = BusinessLocalPublicUtils.unPKCS1Padding1(data_out1);
                    } catch (Exception e) {
                    }
                    // Plaintext is accepted only if it could have come from a padded block: 1 to
                    // algLength/8 - 11 bytes.
                    if (result == null || result.length == 0 || (result.length > ((algLength >> 3) - 11))) {
                        sendBaseMessage(111, "0X00420000");
                        return;
                    }
                    // Reuses the variable to hold the Base64 plaintext that is posted.
                    signDataStr = BusinessLocalPublicUtils.base64encode(result);
                    sendBaseMessage(110, signDataStr);
                }
            };

            socketRequestSender.decryptRsaData(algLength, companyIdentify, pass, companyId, code, middlewareKey, BusinessLocalPublicUtils.base64encode(content), BusinessLocalPublicUtils.getId(context, code), listener);

            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Unwraps a session key in three stages: split-RSA decryption of content, a symmetric step
     * chosen by Algorithm_mac and Algorithm_enc that uses GCMKey and the unwrapped block, then
     * CryptoUtils.rsaDecrypt with iv. The result is posted as Base64. content must be one full
     * modulus-length block.
     */
    @SneakyThrows
    public void decryptSessionKey(int algLength, String companyIdentify, String pass, String companyId, String code, String mask, byte[] iv, byte[] content, byte[] GCMKey, int Algorithm_mac, int Algorithm_enc, byte[] aad, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || baseListener == null || content == null || content.length == 0 || GCMKey == null || GCMKey.length == 0 || iv == null || iv.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength) || algLength != (content.length << 3)) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length: " + algLength);
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    // The first stage is identical to decryptAsync up to the unpadding check.
                    byte[] lib1 = signPartitionRSA(3, sk, content);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00920000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String signDataStr = data.Data.responseInfo.decData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00930000");
                        return;
                    }
                    byte[] lib2 = BusinessLocalPublicUtils.base64decode(signDataStr);
                    if (lib2 == null || lib2.length == 0) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out1 = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out1 == null || data_out1.length == 0) {
                        sendBaseMessage(111, "0X00940000");
                        return;
                    }

                    byte[] result = null;
                    try {
                        result = BusinessLocalPublicUtils.unPKCS1Padding1(data_out1);
                    } catch (Exception e) {
                    }
                    if (result == null || result.length == 0 || (result.length > ((algLength >> 3) - 11))) {
                        sendBaseMessage(111, "0X00420000");
                        return;
                    }
                    // The encryption selector is checked before the MAC selector, so when both are
                    // out of range the reported code is 0X00a30000.
                    if (Algorithm_enc != 48 && Algorithm_enc != 49) {
                        sendBaseMessage(111, "0X00a30000");
                        return;
                    }
                    if (Algorithm_mac != 64 && Algorithm_mac != 65) {
                        sendBaseMessage(111, "0X00a20000");
                        return;
                    }
                    // The pair picks one of four CryptoUtils routines: 64 with 48 calls
                    // aesEcbDecrypt and 64 with 49 aesCbcDecrypt with aad, both with 32. 65 with
                    // 48 calls sm4EcbDecrypt and 65 with 49 sm4CbcDecrypt with aad.
                    byte[] ivAES = null;
                    if (Algorithm_mac == 64) {
                        if (Algorithm_enc == 48) {
                            ivAES = null;
                            try {
                                ivAES = CryptoUtils.aesEcbDecrypt(GCMKey, result, 32);
                            } catch (Exception e) {
                                ivAES = null;
                            }
                        }
                        if (Algorithm_enc == 49) {
                            ivAES = null;
                            try {
                                ivAES = CryptoUtils.aesCbcDecrypt(GCMKey, result, aad, 32);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (Algorithm_mac == 65) {
                        if (Algorithm_enc == 48) {
                            try {
                                ivAES = CryptoUtils.sm4EcbDecrypt(GCMKey, result);
                            } catch (Exception e) {
                            }
                        }
                        if (Algorithm_enc == 49) {
                            try {
                                ivAES = CryptoUtils.sm4CbcDecrypt(GCMKey, result, aad);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Each routine's exceptions are swallowed, so any failure in this stage leaves
                    // ivAES null and reports 0X00a10000.
                    if (ivAES == null || ivAES.length == 0) {
                        sendBaseMessage(111, "0X00a10000");
                        return;
                    }
                    try {
                        // The symmetric output and iv go to rsaDecrypt with 16; an exception or
                        // empty result reports 0X009a0000.
                        result = CryptoUtils.rsaDecrypt(iv, ivAES, 16);
                    } catch (Exception e) {
                        result = null;
                    }
                    if (result == null || result.length == 0) {
                        sendBaseMessage(111, "0X009a0000");
                        return;
                    }
                    String data_out = BusinessLocalPublicUtils.base64encode(result);
                    sendBaseMessage(110, data_out);
                }
            };

            socketRequestSender.decryptRsaData(algLength, companyIdentify, pass, companyId, code, middlewareKey, BusinessLocalPublicUtils.base64encode(content), BusinessLocalPublicUtils.getId(context, code), listener);

            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Listener form of verifySignature: padding, key lookup and comparison happen on the calling
     * thread, and onSuccess receives an empty string when the signature recovers the padded block.
     */
    @SneakyThrows
    public void verifySignatureAsync(int algLength, String code, byte[] content, byte[] signedData, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || content == null || content.length == 0 || signedData == null || signedData.length == 0 || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength) || ((algLength >> 3) - 11) < content.length) {
                throw new Exception("algorithm length and plaintext length does not match." + "plaintext length: " + content.length + " algorithm length:" + algLength);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, algLength);
            if (message == null || message.length == 0) {
                baseListener.onError("0X00410000");
                return;
            }

            HashMap<String, String> key = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubKeyStr = key != null ? key.get("PUBKEYRSA" + algLength) : null;
            if (pubKeyStr == null || pubKeyStr.isEmpty()) {
                baseListener.onError("0X00320000");
                return;
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubKeyStr);
            if (pubKey == null) {
                baseListener.onError("0X00400000");
                return;
            }
            if (0 == verifyPartitionRSASignature(3, pubKey, message, signedData)) {
                baseListener.onSuccess("");
            } else {
                baseListener.onError("0X00340000");
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous CSR generation. Unlike generateCsr, subject is the CSR subject here and mask is
     * the PIN. The request and the digest to sign are built on the calling thread; the split
     * signature is completed in the callback, which encodes the CSR and posts it as Base64.
     */
    @SneakyThrows
    public void genCsrAsync(String companyIdentify, String pass, String companyId, int algLength, String subject, String code, String mask, String hashAlg, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("getCSR_RSA:algorithm length: " + algLength + " not supported");
            } else if (!"SHA1".equals(hashAlg) && !"SHA224".equals(hashAlg) && !"SHA256".equals(hashAlg) && !"SHA384".equals(hashAlg) && !"SHA512".equals(hashAlg)) {
                throw new Exception("getCSR_RSA:hashAlg " + hashAlg + " not supported");
            }
            HashMap<String, String> pubkeyContent = BusinessLocalPublicUtils.readPubKey(context, code, "RSA", algLength);
            String pubkey = pubkeyContent != null ? pubkeyContent.get("PUBKEYRSA" + algLength) : null;
            if (pubkey == null || pubkey.isEmpty()) {
                baseListener.onError("0X00310000");
                return;
            }
            byte[] pubKey = BusinessLocalPublicUtils.base64decode(pubkey);
            if (pubKey == null) {
                baseListener.onError("0X00400000");
                return;
            }
            RsaPublicKeyWrapper rsaPublicKey = null;
            try {
                rsaPublicKey = RsaPublicKeyWrapper.parseRaw(pubKey);
            } catch (Exception e) {
            }
            if (rsaPublicKey == null) {
                baseListener.onError("0X00700000");
                return;
            }
            CsrBuilder csrBuilder = null;
            try {
                csrBuilder = CsrBuilder.create(subject, hashAlg, rsaPublicKey);
            } catch (IllegalArgumentException | IOException e) {

            }
            if (csrBuilder == null) {
                baseListener.onError("0X00710000");
                return;
            }

            byte[] toSign;
            try {
                toSign = csrBuilder.getSignDigest();
            } catch (IOException e) {
                toSign = null;
            }
            if (toSign == null) {
                baseListener.onError("0X00720000");
                return;
            }
            byte[] result;
            try {
                // As in generateCsr, the padding length follows the modulus bit length, and the
                // check below rejects a mismatch with algLength. These two failures throw instead
                // of calling the listener.
                result = BusinessLocalPublicUtils.pkcs1Padding1(toSign, rsaPublicKey.getModulus().bitLength());
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                throw new Exception("getCSR_RSA: info after pkcs1Padding1 is empty");
            }
            if (algLength != result.length << 3) {
                throw new Exception("getCSR_RSA:algorithm length and plaintext length does not match. plaintext length: " + result.length + " algorithm length:" + algLength);
            }

            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            // Copies for the anonymous class: result and csrBuilder are reassigned above, so they
            // are not effectively final and cannot be captured directly.
            byte[] toSign1 = result;
            CsrBuilder csrBuilder1 = csrBuilder;
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    byte[] lib1 = signPartitionRSA(3, sk, toSign1);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00950000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00210000");
                        return;
                    }
                    byte[] lib2;
                    try {
                        lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                    } catch (Exception e) {
                        lib2 = null;
                    }
                    if (lib2 == null) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out == null || data_out.length == 0) {
                        sendBaseMessage(111, "0X00960000");
                        return;
                    }

                    // The builder created on the calling thread is completed on the callback
                    // thread; it is not used again after the request is sent.
                    csrBuilder1.setSignature(data_out);
                    String csr = null;
                    try {
                        csr = BusinessLocalPublicUtils.base64encode(csrBuilder1.getEncoded());
                    } catch (IOException e) {
                        csr = null;
                    }
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
                        sendBaseMessage(111, "0X00730000");
                        return;
                    }
                    sendBaseMessage(110, csr);

                }
            };
            socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(toSign1), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Imports a PKCS#10 request in cert for the stored key, authenticated by the PIN digest. Any
     * raw response posts an empty success string. mask is digested but not checked for emptiness.
     */
    @SneakyThrows
    public void importP10Async(int algLength, String companyIdentify, String pass, String companyId, String code, String mask, String cert, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("importP10:algorithm length: " + algLength + " not supported");
            }

            String middlewareKey = digestConcat(mask, code);

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    sendBaseMessage(110, "");
                }
            };
            socketRequestSender.importRsaP10(algLength, companyIdentify, pass, companyId, code, middlewareKey, cert, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Signs up to 20 Base64 items as PKCS#7 one at a time. This method validates the whole request
     * and starts item 0 through signPkcs7BatchItem with RsaSegmentListener as the item listener.
     * Per-item results reach that listener through the item handler; the batch outcome reaches
     * batchSignListener through the batch handler. MD5 is accepted here in addition to the SHA
     * names.
     */
    @SneakyThrows
    public void batchSignPkcs7Async(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, List<String> contents, String cert, String hashAlg, BatchSignListener batchSignListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || batchSignListener == null || contents == null || contents.size() == 0 || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
            } else if (!"MD5".equals(hashAlg) && !"SHA1".equals(hashAlg) && !"SHA224".equals(hashAlg) && !"SHA256".equals(hashAlg) && !"SHA384".equals(hashAlg) && !"SHA512".equals(hashAlg)) {
                throw new Exception("signPKCS7_RSA:hashAlg " + hashAlg + " not supported");
            }
            if (contents.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }
            // A one-element array lets this call and the listener share one mutable boolean.
            boolean[] finished = {false};
            // Sized for the number of items and handed to the listener together with the full
            // content list.
            HashMap<String, String> results = new HashMap<>(contents.size());
            // Only item 0 is decoded here; if it is undecodable, index 0 is reported with
            // 0X00400000 and nothing is sent.
            byte[] first = BusinessLocalPublicUtils.base64decode(contents.get(0));
            if (first != null && first.length != 0) {
                // the callback signs the remaining items one after another
                signPkcs7BatchItem(0, companyIdentify, pass, companyId, algLength, code, mask, first, cert, hashAlg, new RsaSegmentListener(this, results, contents, finished, companyIdentify, pass, companyId, algLength, code, mask, cert, hashAlg));
                // Attached after item 0's request has been issued. Batch messages read this field
                // only when they are posted, so they reach this listener.
                attachBatchListener(batchSignListener);
            } else {
                batchSignListener.onError(0, "0X00400000");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Signs up to 20 Base64 items with raw split-RSA signatures, one at a time, starting with item
     * 0 and continuing through RsaChunkListener. The list-size limit is checked before the key
     * length. A too-long first item reports 0X00430000 at index 0; an undecodable first item
     * reports 0X00400000.
     */
    @SneakyThrows
    public void batchSignAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, List<String> contents, BatchSignListener batchSignListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || batchSignListener == null || contents == null || contents.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (contents.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }
            if (!keyLenIsSupport(algLength)) {
                throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
            }
            boolean[] finished = {false};
            HashMap<String, String> results = new HashMap<>(contents.size());
            byte[] first = BusinessLocalPublicUtils.base64decode(contents.get(0));
            if (first != null && first.length != 0) {
                // Same per-block limit as the single-item methods: 117 bytes for 1024 bits and 245
                // for 2048.
                if (first.length > (algLength >> 3) - 11) {
                    batchSignListener.onError(0, "0X00430000");
                } else {
                    // the callback signs the remaining items one after another
                    signBatchItem(0, algLength, companyIdentify, pass, companyId, code, mask, first, new RsaChunkListener(this, contents, results, finished, algLength, companyIdentify, pass, companyId, code, mask));
                    attachBatchListener(batchSignListener);
                }
            } else {
                batchSignListener.onError(0, "0X00400000");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous form of signDataRsa. The content is padded, the server and local partial
     * results are combined, and the Base64 signature is posted. Length and padding checks run on
     * the calling thread; errors before the request is sent call onError directly.
     */
    @SneakyThrows
    public void signPkcs1Async(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, byte[] content, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null || content == null || content.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
            }
            int contentLen = content.length;
            int keyBitLen = algLength >> 3;
            int maxContentLen = keyBitLen - 11;
            if (contentLen > maxContentLen) {
                throw new Exception("data length is incorrect with keyLen : " + algLength + " , data length can not be longer  than " + maxContentLen + ". data length :" + content.length);
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(content, algLength);
            if (message == null || message.length == 0) {
                baseListener.onError("0X00410000");
                return;
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    byte[] lib1 = signPartitionRSA(3, sk, message);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00950000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00210000");
                        return;
                    }
                    byte[] lib2;
                    try {
                        lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                    } catch (Exception e) {
                        lib2 = null;
                    }
                    if (lib2 == null) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out == null || data_out.length == 0) {
                        sendBaseMessage(111, "0X00960000");
                        return;
                    }
                    String result = BusinessLocalPublicUtils.base64encode(data_out);
                    sendBaseMessage(110, result);

                }
            };
            socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous single-item PKCS#7 signature, following the same steps as signPkcs7BatchItem
     * but reporting through the base handler. Here readObject and the certificate constructor sit
     * outside any try, so a malformed certificate throws instead of reporting 0X00970000.
     */
    @SneakyThrows
    public void signPkcs7Async(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, byte[] content, String cert, String hashAlg, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null || content == null || content.length == 0 || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
            } else if (!"MD5".equals(hashAlg) && !"SHA1".equals(hashAlg) && !"SHA224".equals(hashAlg) && !"SHA256".equals(hashAlg) && !"SHA384".equals(hashAlg) && !"SHA512".equals(hashAlg)) {
                throw new Exception("signPKCS7_RSA:hashAlg " + hashAlg + " not supported");
            }
            X509CertificateObject[] certs = new X509CertificateObject[1];
            byte[] toSign = null;
            ASN1InputStream certStream = null;
            try {
                certStream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(cert));
            } catch (Exception e) {
            }
            if (certStream == null) {
                baseListener.onError("0X00970000");
                return;
            }
            ASN1Sequence certSequence = (ASN1Sequence) certStream.readObject();
            certs[0] = new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(certSequence));
            Sm2Verifier signer = null;
            try {
                signer = new Sm2Verifier(null, certs, hashAlg, new Date());
            } catch (Exception e) {
            }
            if (signer != null) {
                try {
                    signer.update(content);
                    toSign = signer.getSignInput();
                } catch (Exception e) {
                }
            }
            if (signer == null || toSign == null || toSign.length == 0) {
                baseListener.onError("0X00980000");
                return;
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(toSign, algLength);
            if (message == null || message.length == 0) {
                baseListener.onError("0X00410000");
                return;
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            // A copy is needed for capture because signer is reassigned above; the same signer
            // wraps the combined signature.
            Sm2Verifier pkcs7Signer = signer;
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    byte[] lib1 = signPartitionRSA(3, sk, message);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00950000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00210000");
                        return;
                    }
                    byte[] lib2 = null;
                    try {
                        lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                    } catch (Exception e) {
                    }
                    if (lib2 == null) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out == null || data_out.length == 0) {
                        sendBaseMessage(111, "0X00960000");
                        return;
                    }
                    byte[] pkcs7 = new byte[0];
                    try {
                        pkcs7 = pkcs7Signer.buildSignedData(data_out);
                    } catch (Exception e) {
                    }
                    if (pkcs7 == null || pkcs7.length == 0) {
                        sendBaseMessage(111, "0X00990000");
                        return;
                    }
                    sendBaseMessage(110, BusinessLocalPublicUtils.base64encode(pkcs7));
                }
            };
            socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Like signPkcs7Async, but the bytes to sign come from hashDataAndEncodeHashAlg on the
     * content. The signer is still built and fed content, and its six-argument form is used. The
     * combined signature is wrapped by that signer into the posted PKCS#7 structure.
     */
    @SneakyThrows
    public void signPkcs7WithHashAsync(String companyIdentify, String pass, String companyId, int algLength, String code, String mask, byte[] content, String cert, String hashAlg, BaseListener baseListener) throws IOException, CertificateParsingException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null || content == null || content.length == 0 || BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(algLength)) {
                throw new Exception("algorithm length NORMAL_ERROR: " + algLength);
            } else if (!"MD5".equals(hashAlg) && !"SHA1".equals(hashAlg) && !"SHA224".equals(hashAlg) && !"SHA256".equals(hashAlg) && !"SHA384".equals(hashAlg) && !"SHA512".equals(hashAlg)) {
                throw new Exception("signPKCS7_RSA:hashAlg " + hashAlg + " not supported");
            }
            X509CertificateObject[] certs = new X509CertificateObject[1];
            byte[] toSign = null;
            ASN1InputStream certStream = null;
            try {
                certStream = new ASN1InputStream(BusinessLocalPublicUtils.base64decode(cert));
            } catch (Exception e) {
            }
            if (certStream == null) {
                baseListener.onError("0X00970000");
                return;
            }
            ASN1Sequence certSequence = (ASN1Sequence) certStream.readObject();
            certs[0] = new X509CertificateObject(org.bouncycastle.asn1.x509.Certificate.getInstance(certSequence));
            Sm2Verifier signer = null;
            try {
                signer = new Sm2Verifier(null, certs, null, hashAlg, new Date(), false);
            } catch (Exception e) {
            }
            if (signer != null) {
                try {
                    signer.update(content);
                    // A new BusinessModelRSAimpl is created just for this computation; any
                    // exception leaves toSign null and reports 0X00980000.
                    toSign = new BusinessModelRSAimpl(context, companyIdentify, companyId).hashDataAndEncodeHashAlg(content, hashAlg);
                } catch (Exception e) {
                }
            }
            if (signer == null || toSign == null || toSign.length == 0) {
                baseListener.onError("0X00980000");
                return;
            }
            byte[] message = BusinessLocalPublicUtils.pkcs1Padding1(toSign, algLength);
            if (message == null || message.length == 0) {
                baseListener.onError("0X00410000");
                return;
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            Sm2Verifier pkcs7Signer = signer;
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, algLength);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    byte[] lib1 = signPartitionRSA(3, sk, message);
                    if (lib1 == null || lib1.length == 0) {
                        sendBaseMessage(111, "0X00950000");
                        return;
                    }
                    SocketResponseRSAForm data = (SocketResponseRSAForm) obj;
                    String signDataStr = data == null ? null : data.Data.responseInfo.signData;
                    if (signDataStr == null || signDataStr.isEmpty()) {
                        sendBaseMessage(111, "0X00210000");
                        return;
                    }
                    byte[] lib2 = null;
                    try {
                        lib2 = BusinessLocalPublicUtils.base64decode(data.Data.responseInfo.signData);
                    } catch (Exception e) {
                    }
                    if (lib2 == null) {
                        sendBaseMessage(111, "0X00400000");
                        return;
                    }
                    byte[] data_out = combinePartitionRSASignature(sk, lib2, lib1);
                    if (data_out == null || data_out.length == 0) {
                        sendBaseMessage(111, "0X00960000");
                        return;
                    }
                    byte[] pkcs7 = new byte[0];
                    try {
                        pkcs7 = pkcs7Signer.buildSignedData(data_out);
                    } catch (Exception e) {
                    }
                    if (pkcs7 == null || pkcs7.length == 0) {
                        sendBaseMessage(111, "0X00990000");
                        return;
                    }
                    sendBaseMessage(110, BusinessLocalPublicUtils.base64encode(pkcs7));
                }
            };
            socketRequestSender.signRsa(companyIdentify, pass, companyId, algLength, code, BusinessLocalPublicUtils.base64encode(message), middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asynchronous PIN check: the server check runs first, and its raw response then triggers the
     * local check that the PIN-derived key decrypts the share. Success posts an empty string; only
     * the share is read, and no cryptographic operation is performed.
     */
    @SneakyThrows
    public void checkPinAsync(String companyIdentify, String pass, String companyId, int RSAKeyLen, String code, String mask, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyIdentify) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(code) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(mask) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (!keyLenIsSupport(RSAKeyLen)) {
                throw new Exception("keyLen with RSA sign only can be 1024 or 2048");
            }
            String middlewareKey = digestConcat(mask, code);
            String userKey = pinDigest(mask, code);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(middlewareKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey)) {
                baseListener.onError("0X00880000");
                return;
            }
            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            SocketDataListener listener = new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                    sendBaseMessage(111, data.result);
                }

                @Override
                public void onRawData(Object obj) {
                    String denRandomPlain = extractDenRandom(code, userKey, RSAKeyLen);
                    byte[] sk = BusinessLocalPublicUtils.base64decode(denRandomPlain);
                    if (denRandomPlain.isEmpty() || sk == null || sk.length == 0) {
                        sendBaseMessage(111, "0X00310000");
                        return;
                    }
                    String result = "";
                    sendBaseMessage(110, result);

                }
            };
            socketRequestSender.checkRsaPin(RSAKeyLen, companyIdentify, pass, companyId, code, middlewareKey, BusinessLocalPublicUtils.getId(context, code), listener);
            attachListener(baseListener);
        } catch (Exception e) {
            throw e;
        }
    }

    //endregion

    private static class CertHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the context alive; once the context has been
         * collected, messages are dropped and the listener is never called.
         */
        private final WeakReference<Context> contextRef;
        private final BaseCertListener listener;

        CertHandler(Context context, BaseCertListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            // Codes other than 110 and 111 are ignored.
            if (contextRef.get() != null) {
                int what = message.what;
                if (what != 110) {
                    if (what == 111) {
                        listener.onCertError((CUSCertResponseData) message.obj);
                    }
                } else {
                    listener.onCertSuccess((CUSCertResponseData) message.obj);
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to the RequestMethodRSA instance. It routes 110 to
     * onSuccess and 111 to onError, casting obj to String, on the Looper of the thread that
     * attached it.
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final BaseListener listener;

        BaseHandler(Context context, BaseListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            if (contextRef.get() != null) {
                int what = message.what;
                if (what != 110) {
                    if (what == 111) {
                        listener.onError((String) message.obj);
                    }
                } else {
                    listener.onSuccess((String) message.obj);
                }
            }
        }
    }

    /**
     * Routes batch outcomes: 111 carries the item index and error code, and 110 a result map. An
     * obj that is not a HashMap is caught and reported as index 0 with 0X00440000.
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final BatchSignListener listener;

        BatchSignHandler(Context context, BatchSignListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            if (contextRef.get() != null) {
                int what = message.what;
                if (what != 110) {
                    if (what == 111) {
                        listener.onError(message.arg1, (String) message.obj);
                    }
                } else {
                    HashMap map = null;
                    try {
                        // A failed cast is caught here instead of escaping from handleMessage; a
                        // null obj also leads to the error branch.
                        map = (HashMap) message.obj;
                    } catch (Exception e) {
                    }
                    if (map != null) {
                        listener.onSuccess(map);
                    } else {
                        listener.onError(0, "0X00440000");
                    }
                }
            }
        }
    }

    /**
     * Per-item results: 111 goes to onError and 110 to onErrorCode, both with the index from arg1.
     * For a successful item, obj holds the Base64 signature or PKCS#7 structure.
     */
    private static class BatchItemHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final SdkErrorListener listener;

        BatchItemHandler(Context context, SdkErrorListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message message) {
            if (contextRef.get() != null) {
                int what = message.what;
                if (what != 110) {
                    if (what == 111) {
                        listener.onError(message.arg1, (String) message.obj);
                    }
                } else {
                    listener.onErrorCode(message.arg1, (String) message.obj);
                }
            }
        }
    }
}
