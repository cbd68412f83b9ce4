package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.Sm2SignatureStructure;
import app.crypto.sm2.SmCertificate;
import vendor.smcrypto.core.algorithm.SmContext;
import vendor.smcrypto.core.algorithm.SmVerifyResult;
import app.crypto.core.pkcs7.Sm2Verifier;
import app.crypto.oid.ByteUtils;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.SdkErrorListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketDataListener;
import quatetix.saas.mobileshield.sdk.request.SocketRequestSender;
import app.crypto.sm.cert.CsrBuilder;
import java.nio.charset.Charset;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import java.util.Arrays;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import java.util.Set;
import quatetix.saas.mobileshield.sdk.net.request.SocketApi;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import lombok.SneakyThrows;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import java.security.SecureRandom;



public class RequestMethodSM2 {
    /**
     * Extra request headers, null until setHeaders is called. They are applied only to the
     * PostModelimpl and SyncPostModelimpl key-info requests in getVerifiedPublicKey,
     * changePinAsync, keyExist and changePinSync, never to the socket requests.
     */
    private Map<String, String> headers = null;
    /**
     * Android context behind local key storage, the device id from getId, the resource lookup in
     * makeKeyTag and every request sender; the result handlers keep it only through a
     * WeakReference.
     */
    Context context = null;

    // 协同签名/解密的客户端运算 (libSM2Partition)：客户端持有 d1，服务端持有 d2，密钥 d = d1·d2 − 1
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    /**
     * Ignores its argument and returns a fresh serialized key pair from clientBusiness; it is
     * reached only through registerClient, so it behaves exactly like businessRequestData.
     */
    private byte[] clientRegister(byte[] request) {
        return clientBusiness(request);
    }

    // 随机密钥对 k, k·G (EccKeyPair 格式)
    private byte[] clientBusiness(byte[] request) {
        // createRandomInRange includes both bounds, so k lies in 1 … n−1: never zero and never n.
        // k·G is therefore never the point at infinity, and pointBytes always has affine
        // coordinates to write.
        BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, SM2_CURVE.getN().subtract(BigInteger.ONE), new SecureRandom());
        // pointBytes gives 64 bytes with x in the first half and y in the second, which the two
        // copyOfRange calls below split into the public X and Y fields.
        byte[] point = pointBytes(SM2_CURVE.getG().multiply(k));
        EccKeyPair pair = new EccKeyPair();
        // Type 256 marks the 256-bit curve; callers parse these bytes back with new
        // EccKeyPair(bytes) and read getPrivateKey and toEccPoint from the result.
        pair.setType(256);
        // The scalar is left-padded to exactly 32 bytes and loses BigInteger's sign byte, so a k
        // whose top byte happens to be zero still fills its 32-byte slot instead of shrinking to
        // 31 bytes.
        pair.setPrivateKey(BigIntegers.asUnsignedByteArray(32, k));
        pair.setPublicX(Arrays.copyOfRange(point, 0, 32));
        pair.setPublicY(Arrays.copyOfRange(point, 32, 64));
        // The serialized pair is what every signing and registration path parses; a pair whose
        // private key or point bytes come back empty is rejected there with 0X00870000 or
        // 0X00860000.
        return pair.toBytes();
    }

    // s = d1⁻¹·(k1·s2 + s3) − r，返回 r‖s
    private byte[] combineSign(byte[] d1, byte[] k1, byte[] serverPart) {
        BigInteger n = SM2_CURVE.getN();
        // Bytes 0 to 3 are skipped; combineSignature builds serverPart from EccKeyPair's
        // serialization, and r, s2 and s3 are read from the 32-byte slots at offsets 4, 36 and 68,
        // all as unsigned numbers.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(serverPart, 4, 36));
        BigInteger s2 = new BigInteger(1, Arrays.copyOfRange(serverPart, 36, 68));
        BigInteger s3 = new BigInteger(1, Arrays.copyOfRange(serverPart, 68, 100));
        // All arithmetic is modulo n. With toy numbers n = 11, d1 = 3, k1 = 2, s2 = 4, s3 = 5 and
        // r = 1: 3⁻¹ = 4 since 3·4 = 12 ≡ 1, k1·s2 + s3 = 13, 4·13 = 52, 52 − 1 = 51 and 51 mod 11
        // = 7. A d1 that is a multiple of n has no inverse and makes modInverse throw
        // ArithmeticException.
        BigInteger s = new BigInteger(1, d1).modInverse(n).multiply(new BigInteger(1, k1).multiply(s2).add(s3)).subtract(r).mod(n);
        // Returns null when s is zero or when s + r equals n; with n = 11, r = 4 and s = 7 the sum
        // is 11 and the signature is refused. Every caller turns null into 0X00850000.
        if (s.signum() == 0 || s.add(r).equals(n)) {
            return null;
        }
        // Output is r‖s, each half left-padded to 32 bytes, the raw 64-byte layout that verify and
        // verifyCertSignature read back at offsets 0 and 32 and that Sm2SignatureStructure.fromRaw
        // receives from the PKCS#7 and CSR flows.
        byte[] signature = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, signature, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, signature, 32, 32);
        return signature;
    }

    // SM2 加密 (EccKeyHeader 公钥)，输出 x‖y‖C3‖C2
    private byte[] encrypt(byte[] keyHeader, byte[] message) {
        // C1C3C2 mode produces 0x04‖x‖y‖C3‖C2; dropping the first byte gives the x‖y‖C3‖C2 layout
        // that clientDecrypt and combineDecrypt read. The overhead is 96 bytes: a 5-byte message
        // becomes 65 + 32 + 5 − 1 = 101 bytes.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        ECDomainParameters domain = new ECDomainParameters(SM2_CURVE);
        // The public point is read from offset 4 of the key header, after its leading four bytes.
        // A point off the curve makes readPoint throw IllegalArgumentException, which this method
        // does not catch.
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(readPoint(keyHeader, 4), domain), new SecureRandom()));
        try {
            // processBlock picks a fresh ephemeral scalar from the SecureRandom each time, so
            // encrypting the same message twice gives different ciphertexts.
            byte[] cipher = engine.processBlock(message, 0, message.length);
            return Arrays.copyOfRange(cipher, 1, cipher.length);
        } catch (InvalidCipherTextException e) {
            return null;
        }
    }

    // T1 = d1·C1
    private byte[] clientDecrypt(byte[] d1, byte[] cipher) {
        try {
            // Only the first 64 bytes of cipher, the C1 point, are used; the rest of the
            // ciphertext is ignored. The product with the stored scalar is the client's partial
            // result that the client-first flows Base64-encode and send to the server. An
            // off-curve C1 yields null, which most callers report as 0X00820000.
            return pointBytes(readPoint(cipher, 0).multiply(new BigInteger(1, d1)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // 标准 SM2 验签 (e 已含 Z)
    private boolean verify(byte[] keyHeader, byte[] e, byte[] signature) {
        // r and s are the two 32-byte halves of the raw signature, read as unsigned numbers; the
        // key header's coordinates start at offset 4, as in encrypt.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
        SmVerifyResult result = new SmVerifyResult();
        // SmContext.verify writes its computed value into result.v; the signature holds exactly
        // when that value equals r, so a bad signature gives false rather than an exception.
        SmContext.getInstance().verify(e, readPoint(keyHeader, 4), r, s, result);
        return r.equals(result.v);
    }

    // (x2,y2) = T2 − C1；M = C2 ⊕ KDF(x2‖y2)，C3 = SM3(x2‖M‖y2) 校验通过才返回
    public byte[] combineDecrypt(byte[] serverPart, byte[] cipher) {
        byte[] xy;
        try {
            // serverPart's first 64 bytes are the server's point T2 and cipher's first 64 bytes
            // the ciphertext's C1; their difference is the shared point from which the message key
            // comes. Either point off the curve yields null, which callers report as 0X00840000.
            xy = pointBytes(readPoint(serverPart, 0).subtract(readPoint(cipher, 0)));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The plaintext is as long as C2, everything after the 96 bytes of x, y and C3: a 100-byte
        // ciphertext carries a 4-byte message. Callers require at least 97 bytes; a ciphertext
        // under 96 bytes would make this array size negative.
        byte[] plain = new byte[cipher.length - 96];
        // KDF2 with SM3 over x2‖y2 and no extra input produces the keystream; it counts from 1,
        // the counter SM2's key derivation starts at, and generateBytes fills exactly plain.length
        // bytes.
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SM3Digest());
        kdf.init(new KDFParameters(xy, null));
        kdf.generateBytes(plain, 0, plain.length);
        // XORs the keystream over C2 into plain, turning the keystream buffer into the candidate
        // message.
        for (int i = 0; i < plain.length; i++) {
            plain[i] ^= cipher[96 + i];
        }
        // Recomputes C3 as SM3 over x2, the candidate message and y2, in that order, from the two
        // halves of the 64-byte xy buffer.
        SM3Digest digest = new SM3Digest();
        byte[] c3 = new byte[32];
        digest.update(xy, 0, 32);
        digest.update(plain, 0, plain.length);
        digest.update(xy, 32, 32);
        digest.doFinal(c3, 0);
        // The candidate is returned only if the recomputed C3 equals bytes 64 to 96 of cipher; a
        // wrong key share, a wrong server point or altered data all give null instead of a wrong
        // plaintext.
        return Arrays.equals(c3, Arrays.copyOfRange(cipher, 64, 96)) ? plain : null;
    }

    // d1·T
    public byte[] stepDecrypt(byte[] d1, byte[] point) {
        // Same computation as clientDecrypt. The server-first flows in decrypt and
        // decryptGBEnvelopeClient2 use it to apply the stored scalar to the point the server
        // returns, and pass the product to combineDecrypt as T2.
        return clientDecrypt(d1, point);
    }

    /**
     * normalize converts projective coordinates to affine; each coordinate of this 256-bit field
     * encodes to 32 bytes, so the output is 64 bytes, x first, the layout readPoint reverses.
     */
    private static byte[] pointBytes(ECPoint point) {
        ECPoint p = point.normalize();
        byte[] out = new byte[64];
        System.arraycopy(p.getAffineXCoord().getEncoded(), 0, out, 0, 32);
        System.arraycopy(p.getAffineYCoord().getEncoded(), 0, out, 32, 32);
        return out;
    }

    // x‖y (64 字节) → 曲线上的点，不在曲线上时抛 IllegalArgumentException
    private static ECPoint readPoint(byte[] data, int offset) {
        // Prepends 0x04, the uncompressed-point tag, so decodePoint accepts the raw 64 bytes; data
        // must hold at least offset + 64 bytes, or arraycopy throws.
        byte[] encoded = new byte[65];
        encoded[0] = 0x04;
        System.arraycopy(data, offset, encoded, 1, 64);
        return SM2_CURVE.getCurve().decodePoint(encoded);
    }

    /**
     * Only stores the context; the headers and every result handler are set later by the calls
     * that need them.
     */
    public RequestMethodSM2(Context context) {
        this.context = context;
    }

    /**
     * Static local check of a raw r‖s signature over a 32-byte digest against the public key
     * inside a DER certificate; it reads no stored keys and contacts no server. Each argument must
     * be non-empty, the digest exactly 32 bytes and the signature exactly 64, otherwise
     * SdkException is thrown.
     */
    public static boolean verifyCertSignature(byte[] cert, byte[] plainText, byte[] signed) throws SdkException {
        if (cert == null || plainText == null || plainText.length == 0 || cert.length == 0 || signed == null || signed.length == 0) {
            throw new SdkException("parameterIsEmptyOrNull");
        }
        if (plainText.length != 32) {
            throw new SdkException("wrong plaintext length:" + plainText.length);
        }
        if (signed.length != 64) {
            throw new SdkException("wrong signature length: length of SM2 signature ,can't be " + signed.length + ". only can be byte[64], please check length.");
        }
        SmCertificate oriCert;
        try {
            // A certificate that does not parse, and a key that does not convert, both become
            // SdkException with fixed messages; the cause is not attached.
            oriCert = SmCertificate.getInstance(cert);
        } catch (IOException e) {
            throw new SdkException("the format of cert is incorrect,please check the format");
        }
        Sm2PublicKey cuspublickey;
        try {
            cuspublickey = Sm2PublicKey.fromDer(oriCert.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new SdkException("key transform NORMAL_ERROR");
        }
        // The check below adds the 0x04 tag to a 64-byte key; a key of any other length goes to
        // decodePoint unchanged.
        byte[] sm2pubkey = cuspublickey.toUncompressed();
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        // r is bytes 0 to 31 and s bytes 32 to 63 of the signature, the same layout combineSign
        // writes.
        System.arraycopy(signed, 0, r, 0, r.length);
        System.arraycopy(signed, r.length, s, 0, s.length);
        BigInteger rb = ByteUtils.toBigInteger(r);
        BigInteger sb = ByteUtils.toBigInteger(s);
        // a raw 64-byte point gets the uncompressed-point prefix
        if (sm2pubkey.length == 64) {
            byte[] format_pubkey = new byte[65];
            format_pubkey[0] = 0x04;
            System.arraycopy(sm2pubkey, 0, format_pubkey, 1, sm2pubkey.length);
            sm2pubkey = format_pubkey;
        }
        SmContext ctx = SmContext.getInstance();
        // decodePoint throws IllegalArgumentException for a point not on the curve; that exception
        // is not converted to SdkException.
        ECPoint pubKey = ctx.curve.decodePoint(sm2pubkey);

        SmVerifyResult verifyResult = new SmVerifyResult();
        verifyResult.r = rb;
        verifyResult.s = sb;
        // The expected r is stored in verifyResult before the call and compared with the v that
        // verify writes; a mismatch returns false.
        ctx.verify(plainText, pubKey, verifyResult.r, verifyResult.s, verifyResult);
        return verifyResult.r.equals(verifyResult.v);
    }

    /**
     * Fresh random key pair for genKeyAndCert, produced exactly as businessRequestData produces
     * it.
     */
    private byte[] registerClient() {
        return clientRegister(null);
    }

    /**
     * Packs the server's r, s2 and s3 into an EccKeyPair only to reuse its serialization;
     * combineSign reads them back from the 32-byte slots at offsets 4, 36 and 68. d1 is the stored
     * local scalar and k1 the private key of the per-call key pair whose public point went to the
     * server with the request.
     */
    private byte[] combineSignature(byte[] d1, byte[] k1, byte[] r, byte[] s2, byte[] s3) {
        EccKeyPair ecc = new EccKeyPair();
        ecc.setType(256);
        ecc.setPrivateKey(r);
        ecc.setPublicX(s2);
        ecc.setPublicY(s3);
        return combineSign(d1, k1, ecc.toBytes());
    }

    /**
     * Each call yields a new random key pair. Signing flows send its public point with the request
     * and keep its private key as k1; registration flows store its private key as the long-term
     * local scalar.
     */
    private byte[] businessRequestData() {
        return clientBusiness(null);
    }

    /**
     * Returns the first five characters of a user name whose sixth character is an underscore:
     * "10001_alice" gives "10001". decryptEnvelope and decryptEncEnvelope branch on this prefix. A
     * null name, a name of six characters or fewer, or one without the underscore all end in the
     * same exception message.
     */
    static String stripUsernameSuffix(String yourUsername) throws Exception {
        try {
            if (yourUsername == null || yourUsername.length() <= 6) {
                throw new Exception("username is illegal.");
            }
            String tr = yourUsername.substring(0, 6);
            if (tr.endsWith("_")) {
                return tr.substring(0, 5);
            } else {
                throw new Exception("username is illegal.");
            }
        } catch (Exception e) {
            // Every failure, including ones thrown inside the try, is replaced by one plain
            // Exception with the same text, so callers cannot tell the cases apart.
            throw new Exception("username is illegal.");
        }

    }

    /**
     * Stores the server-issued public key and, separately, the local scalar with the device id
     * appended, encrypted under the first 16 characters of keyTag. Both writes always run, because
     * each result is taken before the &&, and true comes back only when both succeed.
     */
    private boolean savePublicKeyAndRandom(String userName, String keyTag, String random, String deviceId, String publicKey) {
        boolean p = BusinessLocalPublicUtils.savePubKey(context, userName, publicKey, "SM2", 256);
        // keyTag comes from makeKeyTag in every caller, a Base64 SM3 digest of well over 16
        // characters, so this prefix always exists.
        String enkey = keyTag.substring(0, 16);
        // The appended device id lets readRandomWithoutId confirm after decryption that the record
        // belongs to this device before stripping the id off again.
        String emtandm = random + deviceId;
        String code = BusinessLocalPublicUtils.encrypt(emtandm, enkey);
        boolean b = BusinessLocalPublicUtils.saveDenRandom(context, userName, code, "SM2", 256);

        return p && b;
    }

    /**
     * Rewrites only the encrypted local-scalar record and leaves the stored public key alone;
     * changePinSync uses it to re-encrypt the same scalar under the tag derived from the new PIN.
     */
    private boolean storeEncryptedRandom(String userName, String keyTag, String random, String deviceId) {
        String enKey = keyTag.substring(0, 16);
        String emtandm = random + deviceId;
        String code = BusinessLocalPublicUtils.encrypt(emtandm, enKey);
        boolean b = BusinessLocalPublicUtils.saveDenRandom(context, userName, code, "SM2", 256);
        return b;

    }

    /**
     * Reads the record written by savePublicKeyAndRandom or storeEncryptedRandom, decrypts it with
     * the first 16 characters of keyTag, and returns the part before the device id only if the
     * text ends with the current id. For decrypted text "QUJD" + "dev42" and id "dev42" it returns
     * "QUJD". A missing record, a failed decryption or a different id all give the empty string,
     * which callers report as 0X00310000.
     */
    private String readRandomWithoutId(String userName, String keyTag) {
        HashMap<String, String> d = BusinessLocalPublicUtils.readDenRandom(context, userName, "SM2", 256);
        String id = BusinessLocalPublicUtils.getId(context, userName);
        if (d != null) {
            String emtand = d.get("DenrandomSM2256");
            // With the PIN-based tag, a different PIN means a different decryption key here, so
            // this read also acts as the local PIN check.
            String enkey = keyTag.substring(0, 16);
            String dr = BusinessLocalPublicUtils.decrypt(emtand, enkey);
            if (dr != null && !dr.isEmpty()) {
                // The trailing id is compared by exact string equality; the returned prefix is the
                // Base64 private scalar saved at registration.
                if (id.equals(dr.substring(dr.length() - id.length(), dr.length()))) {
                    return dr.substring(0, dr.length() - id.length());
                }
            }
        }
        return "";
    }

    /**
     * Decrypts an encrypted record and returns its last N characters, N being the length of the
     * current device id, without comparing them with that id; migrateKeyAndroid11 stores the
     * result as the record's ANDROIDID entry.
     */
    private String extractTrailingId(String code, String userName, String keyTag) {
        String id = BusinessLocalPublicUtils.getId(context, userName);
        String enkey = keyTag.substring(0, 16);
        String emtand = BusinessLocalPublicUtils.decrypt(code, enkey);
        if (emtand != null && !emtand.isEmpty()) {
            return emtand.substring(emtand.length() - id.length(), emtand.length());
        }
        return "";

    }

    /**
     * Argument-order adapter over verify, which takes the key header first; the digest is used
     * directly as the value e.
     */
    private boolean verifyLocal(byte[] digest, byte[] keyHeader, byte[] signature) {
        return verify(keyHeader, digest, signature);

    }

    /**
     * Builds signed data over the content with the given certificate, has the server co-sign it
     * and reports the encoded signed data through the result listener.
     */
    private void signPkcs7BatchItem(final int index, String appId, String packageName, String secretKey, final String userName, String pin,
            byte[] data, String certificate, String algorithm, SdkErrorListener listener) {
        // A certificate that fails to parse is not reported here; a null entry goes into the
        // one-element chain given to Sm2Verifier.
        X509Certificate[] certificates = new X509Certificate[1];
        byte[] signData = null;
        SmCertificate cert;
        try {
            cert = SmCertificate.getInstance(BusinessLocalPublicUtils.base64decode(certificate));
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }
        certificates[0] = cert;
        // Fresh key pair per item: its public point travels with the request and its private key
        // becomes k1 in combineSignature.
        byte[] businessData = businessRequestData();
        String errorCode;
        if (businessData != null && businessData.length != 0) {
            EccKeyPair keyPair = null;
            try {
                keyPair = new EccKeyPair(businessData);
            } catch (Exception e) {
            }
            // Both the point bytes and the private key must be non-empty; a constructor exception
            // leaves keyPair null, and either case gives 0X00870000.
            if (keyPair != null && keyPair.toEccPoint().toBytes() != null && keyPair.toEccPoint().toBytes().length != 0
                    && keyPair.getPrivateKey() != null && keyPair.getPrivateKey().length != 0) {
                final byte[] privateKey = keyPair.getPrivateKey();
                String publicKey = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());
                Sm2Verifier builder = null;
                try {
                    // The verifier is built over the one-certificate chain and algorithm; after
                    // update(data), getSignInput gives the bytes the server co-signs. The same
                    // builder later wraps the finished signature, so it is kept as a final local
                    // for the callback. Any exception leaves signData null and gives 0X008a0000.
                    builder = new Sm2Verifier(null, certificates, algorithm, new Date());
                    builder.update(data);
                    signData = builder.getSignInput();
                } catch (Exception e) {
                }
                if (builder != null && signData != null && signData.length != 0) {
                    // requestCode is SM3(pin + userName), the PIN proof sent to the server; keyTag
                    // is makeKeyTag's value, used only on the device to decrypt the stored scalar.
                    String requestCode = sm3Base64Concat(pin, userName);
                    final String keyTag = makeKeyTag(pin, userName);
                    if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(requestCode)
                            && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                        final Sm2Verifier signedDataBuilder = builder;
                        // The request carries the Base64 sign input, the PIN proof, the per-call
                        // public point and the device id; the outcome arrives on one of the two
                        // socket callbacks.
                        new SocketRequestSender(context).signSm2(appId, packageName, secretKey, userName,
                                BusinessLocalPublicUtils.base64encode(signData), requestCode, publicKey,
                                BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                            @Override
                            public void onRawData(Object response) {
                                // The stored scalar is read only after the server answers, so a
                                // missing or undecryptable record is found after the round trip
                                // and reported as 0X00310000.
                                String random = readRandomWithoutId(userName, keyTag);
                                byte[] randomBytes = BusinessLocalPublicUtils.base64decode(random);
                                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(random) || randomBytes == null
                                        || randomBytes.length == 0) {
                                    sendResultWithCode(0x65, index, "0X00310000");
                                    return;
                                }
                                // The response object is cast without a type check; r, s2 and s3
                                // arrive as Base64 strings, and each must be present and non-empty
                                // or the item fails with 0X00210000.
                                SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) response).Data.responseInfo;
                                String rValue = responseInfo.r;
                                String s2Value = responseInfo.s2;
                                String s3Value = responseInfo.s3;
                                if (rValue == null || s2Value == null || s3Value == null || rValue.isEmpty()
                                        || s2Value.isEmpty() || s3Value.isEmpty()) {
                                    sendResultWithCode(0x65, index, "0X00210000");
                                    return;
                                }
                                byte[] rBytes = BusinessLocalPublicUtils.base64decode(rValue);
                                byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2Value);
                                byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3Value);
                                // A string that does not decode, or decodes to nothing, gives
                                // 0X00400000.
                                if (rBytes == null || rBytes.length == 0 || s2Bytes == null || s2Bytes.length == 0
                                        || s3Bytes == null || s3Bytes.length == 0) {
                                    sendResultWithCode(0x65, index, "0X00400000");
                                    return;
                                }
                                // randomBytes is the stored scalar d1 and privateKey the per-call
                                // k1; null means combineSign refused s, reported as 0X00850000.
                                byte[] signature = combineSignature(randomBytes, privateKey, rBytes, s2Bytes, s3Bytes);
                                if (signature == null || signature.length == 0) {
                                    sendResultWithCode(0x65, index, "0X00850000");
                                    return;
                                }
                                byte[] encoded = new byte[0];
                                try {
                                    // The raw r‖s goes through Sm2SignatureStructure.fromRaw and
                                    // getEncoded before buildSignedData; an exception leaves
                                    // encoded empty, and the item fails with 0X008b0000.
                                    encoded = signedDataBuilder.buildSignedData(Sm2SignatureStructure.fromRaw(signature).getEncoded());
                                } catch (Exception e) {
                                }
                                if (encoded != null && encoded.length != 0) {
                                    // Success is message 0x64 carrying the Base64 signed data and
                                    // the item index; ResultHandler delivers 0x64 through
                                    // onErrorCode(index, result) and 0x65 through onError(index,
                                    // code).
                                    sendResultWithCode(0x64, index, BusinessLocalPublicUtils.base64encode(encoded));
                                    return;
                                }
                                sendResultWithCode(0x65, index, "0X008b0000");
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                // Socket-level failures pass the server's result string through
                                // unchanged, tagged with the item index.
                                sendResultWithCode(0x65, index, data.result);
                            }
                        });
                        // Installed after the request is issued; sendResultWithCode reads
                        // resultHandler when the callback runs and drops the message if no handler
                        // is set then.
                        setResultListener(listener);
                        return;
                    }
                    errorCode = "0X00880000";
                } else {
                    errorCode = "0X008a0000";
                }
            } else {
                errorCode = "0X00870000";
            }
        } else {
            errorCode = "0X00870000";
        }
        // Failures found before any request reach the listener directly and synchronously, with
        // the item index.
        listener.onError(index, errorCode);
    }

    /**
     * Has the server co-sign the data and reports the combined signature through the result listener.
     */
    private void signBatchItem(final int index, String appId, String packageName, String secretKey, final String userName, String pin,
            byte[] data, SdkErrorListener listener) {
        // The caller's data, a 32-byte digest when called from batchSign, is sent Base64-encoded
        // as is, with no signed-data wrapping.
        String dataBase64 = BusinessLocalPublicUtils.base64encode(data);
        byte[] businessData = businessRequestData();
        String errorCode;
        if (businessData != null && businessData.length != 0) {
            EccKeyPair keyPair = null;
            try {
                keyPair = new EccKeyPair(businessData);
            } catch (Exception e) {
            }
            if (keyPair != null && keyPair.toEccPoint().toBytes() != null && keyPair.toEccPoint().toBytes().length != 0
                    && keyPair.getPrivateKey() != null && keyPair.getPrivateKey().length != 0) {
                final byte[] privateKey = keyPair.getPrivateKey();
                String publicKey = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());
                // Same two tags as the PKCS#7 item: the SM3 proof for the server and the local tag
                // for the stored scalar.
                String requestCode = sm3Base64Concat(pin, userName);
                final String keyTag = makeKeyTag(pin, userName);
                if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(requestCode)
                        && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                    // Same co-sign request as signPkcs7BatchItem, with the caller's data in place
                    // of a verifier's sign input.
                    new SocketRequestSender(context).signSm2(appId, packageName, secretKey, userName, dataBase64, requestCode,
                            publicKey, BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                        @Override
                        public void onRawData(Object response) {
                            String random = readRandomWithoutId(userName, keyTag);
                            byte[] randomBytes = BusinessLocalPublicUtils.base64decode(random);
                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(random) || randomBytes == null
                                    || randomBytes.length == 0) {
                                sendResultWithCode(0x65, index, "0X00310000");
                                return;
                            }
                            SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) response).Data.responseInfo;
                            String rValue = responseInfo.r;
                            String s2Value = responseInfo.s2;
                            String s3Value = responseInfo.s3;
                            if (rValue == null || s2Value == null || s3Value == null || rValue.isEmpty()
                                    || s2Value.isEmpty() || s3Value.isEmpty()) {
                                sendResultWithCode(0x65, index, "0X00210000");
                                return;
                            }
                            byte[] rBytes = BusinessLocalPublicUtils.base64decode(rValue);
                            byte[] s2Bytes = BusinessLocalPublicUtils.base64decode(s2Value);
                            byte[] s3Bytes = BusinessLocalPublicUtils.base64decode(s3Value);
                            if (rBytes == null || rBytes.length == 0 || s2Bytes == null || s2Bytes.length == 0
                                    || s3Bytes == null || s3Bytes.length == 0) {
                                sendResultWithCode(0x65, index, "0X00400000");
                                return;
                            }
                            // d1 from the store, the per-call k1 and the server's three values
                            // give the raw 64-byte r‖s.
                            byte[] signature = combineSignature(randomBytes, privateKey, rBytes, s2Bytes, s3Bytes);
                            if (signature != null && signature.length != 0) {
                                // Success posts the Base64 raw r‖s with the item index; there is
                                // no DER or signed-data step on this path.
                                sendResultWithCode(0x64, index, BusinessLocalPublicUtils.base64encode(signature));
                                return;
                            }
                            sendResultWithCode(0x65, index, "0X00850000");
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendResultWithCode(0x65, index, data.result);
                        }
                    });
                    // The result handler is installed only when a request was sent; the early
                    // errors below use the listener directly.
                    setResultListener(listener);
                    return;
                }
                errorCode = "0X00880000";
            } else {
                errorCode = "0X00870000";
            }
        } else {
            errorCode = "0X00870000";
        }
        listener.onError(index, errorCode);
    }

    /**
     * SM3 digest of the text, Base64-encoded.
     */
    private String sm3Base64(String keyTag) {
        // UTF-8 bytes of the text are hashed with SM3 into 32 bytes and Base64-encoded. The same
        // text always gives the same tag, so a tag recomputed from the same PIN matches the one
        // used at registration.
        byte[] message = keyTag.getBytes(Charset.forName("utf-8"));
        byte[] out = new byte[32];
        SM3Digest digest = new SM3Digest();

        digest.update(message, 0, message.length);
        digest.doFinal(out, 0);

        return BusinessLocalPublicUtils.base64encode(out);
    }

    /**
     * PIN proof sent with most requests: SM3 over pin followed directly by the user id, so "1234"
     * and "alice" hash "1234alice". A null pin is concatenated as the text "null", as Java string
     * concatenation does.
     */
    final String sm3Base64Concat(String keyTag, String userId) {
        keyTag = keyTag + userId;
        return sm3Base64(keyTag);
    }

    /**
     * Tag used only on the device, to encrypt and decrypt the stored scalar. When the pin_process
     * resource is true, or cannot be read, it hashes pin + "0" + userName, e.g. "12340alice",
     * which differs from the server proof by the inserted "0". When false it hashes device id +
     * userName, so the stored record no longer depends on the PIN.
     */
    public String makeKeyTag(String keyPin, String userName) {
        String keyTag = null;
        boolean eachDevice = true;
        try {
            eachDevice = context.getResources().getBoolean(R.bool.pin_process);
        } catch (Exception ignored) {
        }

        if (eachDevice) {
            keyTag = keyPin + "0" + userName;
        } else {
            keyTag = BusinessLocalPublicUtils.getId(context, userName) + userName;
        }
        return sm3Base64(keyTag);
    }

    /**
     * Returns this for chaining; the map is kept by reference and applied to key-info requests
     * made afterwards.
     */
    public RequestMethodSM2 setHeaders(Map<String, String> extraHeaders) {
        headers = extraHeaders;
        return this;
    }

    /**
     * Returns the stored Base64 public key or throws SyncMobileShieldException 0X00320000 when
     * none is stored. The plain Exception for an empty name is rethrown through sneakyThrow, so it
     * escapes although only SyncMobileShieldException is declared.
     */
    public String getPublicKey(String packageName) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(packageName)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, packageName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                // The stored key sits under the entry "PUBKEYSM2256" of the map readPubKey returns
                // for algorithm SM2 and size 256.
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }
            if (base64PubKey == null || base64PubKey.isEmpty()) {
                throw new SyncMobileShieldException("0X00320000");
            }
            return base64PubKey;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Checks in order that a local public key exists (0X00310000), that it equals the key the
     * server reports for keyName (0X00330000), and that the local key material exists
     * (0X00320000); only then is the key returned.
     */
    public String getVerifiedPublicKey(String keyName, String corpId, String secretKey) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64PubKey)) {
                throw new SyncMobileShieldException("0X00310000");
            }

            SyncPostModelimpl postModelimpl = new SyncPostModelimpl(context, corpId, secretKey);
            postModelimpl.setExtraParams(headers);

            // getInfo here blocks; the local and server Base64 strings must match exactly,
            // character for character.
            if (!base64PubKey.equals(postModelimpl.getInfo(keyName, 256, "SM2").info.publicKey)) {
                throw new SyncMobileShieldException("0X00330000");
            }

            boolean isExistAppKey = BusinessLocalPublicUtils.localKeyExist(context, keyName, "SM2", 256);

            if (!isExistAppKey) {
                throw new SyncMobileShieldException("0X00320000");
            }
            return base64PubKey;
        } catch (Throwable th) {
            // sneakyThrow rethrows whatever was caught unchanged, including the
            // SyncMobileShieldException raised inside this try.
            throw sneakyThrow(th);
        }
    }

    /**
     * Blocking CSR creation for the stored key: the request's signing digest is co-signed with the
     * server, the combined signature is set into the builder, and the encoded request is returned
     * in Base64. packageName is not checked and is sent as given.
     */
    public String generateCsr(String corpId, String packageName, String secretKey, String subjectDN, String keyName,
            String pin, String hashAlg) throws SyncMobileShieldException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(secretKey)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subjectDN)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Only "SM3" is accepted, compared case-sensitively.
            if (!"SM3".equals(hashAlg)) {
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (base64PubKey == null || base64PubKey.isEmpty()) {
                throw new SyncMobileShieldException("0X00310000");
            }

            // Undecodable Base64 in the stored key gives 0X00400000.
            byte[] bytePublicKey = BusinessLocalPublicUtils.base64decode(base64PubKey);
            if (bytePublicKey == null) {
                throw new SyncMobileShieldException("0X00400000");
            }

            Sm2PublicKey publicKey = Sm2PublicKey.fromBytes64(bytePublicKey);
            CsrBuilder csrbuilder = null;

            try {
                // An IOException or IllegalArgumentException while building from the subject DN
                // and key leaves the builder null, reported as 0X00710000.
                csrbuilder = CsrBuilder.create(subjectDN, hashAlg, publicKey);
            } catch (IOException | IllegalArgumentException ignored) {
            }
            if (csrbuilder == null) {
                throw new SyncMobileShieldException("0X00710000");
            }

            byte[] CSRString = null;
            try {
                CSRString = csrbuilder.getSignDigest();
            } catch (IOException ignored) {
            }

            if (CSRString == null) {
                throw new Exception("getCSR_SM2:plaintext is Null");
            }
            // The co-signing scheme works on a 32-byte digest, so any other length is rejected
            // before a key pair is made or a request sent.
            if (CSRString.length != 32) {
                throw new Exception("wrong plaintext length: " + CSRString.length);
            }

            String base64CSRstring = BusinessLocalPublicUtils.base64encode(CSRString);

            // Fresh per-call key pair; its private key is k1 in combineSignature and its public
            // point RaPub goes with the request.
            byte[] Ra = businessRequestData();

            if (Ra == null || Ra.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            EccKeyPair ecckp = null;

            try {
                ecckp = new EccKeyPair(Ra);
            } catch (Exception ignored) {
            }

            if (ecckp == null
                    || ecckp.toEccPoint().toBytes() == null
                    || ecckp.toEccPoint().toBytes().length == 0
                    || ecckp.getPrivateKey() == null
                    || ecckp.getPrivateKey().length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            byte[] RaPvk = ecckp.getPrivateKey();
            String RaPub = BusinessLocalPublicUtils.base64encode(ecckp.toEccPoint().toBytes());

            // keyTag is the SM3 proof sent to the server and RaPvkTag the local tag that decrypts
            // the stored scalar.
            String keyTag = sm3Base64Concat(pin, keyName);
            String RaPvkTag = makeKeyTag(pin, keyName);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(RaPvkTag)) {
                throw new SyncMobileShieldException("0X00880000");
            }

            // Blocking request; the response must carry r, s2 and s3 for this digest and per-call
            // public point.
            SocketResponseSM2Form socketResponseSM2Form = new SocketApi(context)
                    .signSm2(corpId, packageName, secretKey, keyName, base64CSRstring, keyTag, RaPub,
                            BusinessLocalPublicUtils.getId(context, keyName));

            // The stored scalar is read only after the request returns, under the local tag.
            String base64resR = readRandomWithoutId(keyName, RaPvkTag);
            byte[] resR = BusinessLocalPublicUtils.base64decode(base64resR);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64resR) || resR == null || resR.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }

            SocketResponseSM2Data.ResponseInfo responseInfo = socketResponseSM2Form.Data.responseInfo;
            String base64resr = responseInfo.r;
            String base64resS2 = responseInfo.s2;
            String base64resS3 = responseInfo.s3;

            if (base64resr == null
                    || base64resS2 == null
                    || base64resS3 == null
                    || base64resr.isEmpty()
                    || base64resS2.isEmpty()
                    || base64resS3.isEmpty()) {
                throw new SyncMobileShieldException("0X00210000");
            }

            byte[] signer_r = BusinessLocalPublicUtils.base64decode(base64resr);
            byte[] signer_s2 = BusinessLocalPublicUtils.base64decode(base64resS2);
            byte[] signer_s3 = BusinessLocalPublicUtils.base64decode(base64resS3);

            if (signer_r == null
                    || signer_r.length == 0
                    || signer_s2 == null
                    || signer_s2.length == 0
                    || signer_s3 == null
                    || signer_s3.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            }

            byte[] sign = combineSignature(resR, RaPvk, signer_r, signer_s2, signer_s3);

            if (sign == null || sign.length == 0) {
                throw new SyncMobileShieldException("0X00850000");
            }

            // The combined raw r‖s is DER-encoded before being set; getEncoded then serializes the
            // whole signed request, and an exception there gives 0X00730000.
            csrbuilder.setSignature(Sm2SignatureStructure.fromRaw(sign).toDer());

            String base64CSR = null;
            try {
                base64CSR = BusinessLocalPublicUtils.base64encode(csrbuilder.getEncoded());
            } catch (Exception ignored) {
            }
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64CSR)) {
                throw new SyncMobileShieldException("0X00730000");
            }
            return base64CSR;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Asynchronous counterpart of generateCsr; the subject string is parsed into an X500Name first
     * and the Base64 CSR arrives on the base listener. Problems found before the request go
     * straight to listener.onError, a wrong hash name or digest length is thrown, and failures
     * after the response are posted through sendBaseResult.
     */
    public void generateCsrAsync(String corpId, String packageName, String secretKey, String subjectDN, final String keyName,
            String pin, String hashAlg, final BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(secretKey)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || listener == null
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(subjectDN)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            String base64PubKey = null;

            if (pubKeybundle != null) {
                base64PubKey = pubKeybundle.get("PUBKEYSM2256");
            }

            if (base64PubKey == null || base64PubKey.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }

            byte[] bytePublicKey = BusinessLocalPublicUtils.base64decode(base64PubKey);

            if (bytePublicKey == null) {
                listener.onError("0X00400000");
                return;
            }

            Sm2PublicKey publicKey = Sm2PublicKey.fromBytes64(bytePublicKey);
            CsrBuilder csrbuilder;

            try {
                csrbuilder = CsrBuilder.create(new X500Name(subjectDN), hashAlg, publicKey);
            } catch (IOException | IllegalArgumentException e) {
                // The parse failure is printed and then reported as 0X00710000 below.
                System.out.println(e);
                csrbuilder = null;
            }

            if (csrbuilder == null) {
                listener.onError("0X00710000");
                return;
            }

            byte[] CSRString = null;
            try {
                CSRString = csrbuilder.getSignDigest();
            } catch (IOException ignored) {
            }

            // A null or wrong-length digest is thrown rather than reported to the listener; the
            // outer catch rethrows it through sneakyThrow.
            if (CSRString == null) {
                throw new Exception("getCSR_SM2:plaintext is Null");
            }
            if (CSRString.length != 32) {
                throw new Exception("wrong plaintext length: " + CSRString.length);
            }

            String base64CSRString = BusinessLocalPublicUtils.base64encode(CSRString);

            byte[] Ra = businessRequestData();

            if (Ra == null || Ra.length == 0) {
                listener.onError("0X00870000");
                return;
            }

            EccKeyPair ecckp = null;

            try {
                ecckp = new EccKeyPair(Ra);
            } catch (Exception ignored) {
            }

            if (ecckp == null
                    || ecckp.toEccPoint().toBytes() == null
                    || ecckp.toEccPoint().toBytes().length == 0
                    || ecckp.getPrivateKey() == null
                    || ecckp.getPrivateKey().length == 0) {
                listener.onError("0X00870000");
                return;
            }

            // Kept final so the callback can use the per-call private key as k1 after the server
            // answers.
            final byte[] RaPvk = ecckp.getPrivateKey();
            String RaPub = BusinessLocalPublicUtils.base64encode(ecckp.toEccPoint().toBytes());

            String keyTag = sm3Base64Concat(pin, keyName);
            final String RaPvkTag = makeKeyTag(pin, keyName);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(RaPvkTag)) {
                listener.onError("0X00880000");
                return;
            }

            // Final copy of the builder whose digest was sent, so the signature set in the
            // callback belongs to that same request.
            final CsrBuilder finalCsrBuilder = csrbuilder;

            new SocketRequestSender(context)
                    .signSm2(corpId, packageName, secretKey, keyName, base64CSRString, keyTag, RaPub,
                            BusinessLocalPublicUtils.getId(context, keyName), (Object) new SocketDataListener() {
                        @Override
                        public void onRawData(Object responseData) {
                            // Runs when the server answers: reads the stored scalar, checks and
                            // decodes r, s2 and s3, combines them, signs the builder and posts the
                            // result.
                            String base64resR = RequestMethodSM2.this.readRandomWithoutId(keyName, RaPvkTag);
                            byte[] resR = BusinessLocalPublicUtils.base64decode(base64resR);

                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64resR)
                                    || resR == null || resR.length == 0) {
                                // 101 equals 0x65, the code BaseHandler routes to onError; 100
                                // equals 0x64, routed to onSuccess.
                                RequestMethodSM2.this.sendBaseResult(101, "0X00310000");
                                return;
                            }

                            SocketResponseSM2Data.ResponseInfo responseInfo =
                                    ((SocketResponseSM2Form) responseData).Data.responseInfo;
                            String base64resr = responseInfo.r;
                            String base64resS2 = responseInfo.s2;
                            String base64resS3 = responseInfo.s3;

                            if (base64resr == null
                                    || base64resS2 == null
                                    || base64resS3 == null
                                    || base64resr.isEmpty()
                                    || base64resS2.isEmpty()
                                    || base64resS3.isEmpty()) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00210000");
                                return;
                            }

                            byte[] signer_r = BusinessLocalPublicUtils.base64decode(base64resr);
                            byte[] signer_s2 = BusinessLocalPublicUtils.base64decode(base64resS2);
                            byte[] signer_s3 = BusinessLocalPublicUtils.base64decode(base64resS3);

                            if (signer_r == null
                                    || signer_r.length == 0
                                    || signer_s2 == null
                                    || signer_s2.length == 0
                                    || signer_s3 == null
                                    || signer_s3.length == 0) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00400000");
                                return;
                            }

                            byte[] sign = RequestMethodSM2.this.combineSignature(resR, RaPvk, signer_r, signer_s2,
                                    signer_s3);

                            if (sign == null || sign.length == 0) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00850000");
                                return;
                            }

                            // DER-encoded signature, as in generateCsr, so both variants emit the
                            // same structure.
                            finalCsrBuilder.setSignature(Sm2SignatureStructure.fromRaw(sign).toDer());

                            String base64CSR = null;
                            try {
                                base64CSR = BusinessLocalPublicUtils.base64encode(finalCsrBuilder.getEncoded());
                            } catch (Exception ignored) {
                            }

                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64CSR)) {
                                RequestMethodSM2.this.sendBaseResult(101, "0X00730000");
                            } else {
                                RequestMethodSM2.this.sendBaseResult(100, base64CSR);
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                            RequestMethodSM2.this.sendBaseResult(101, socketResponseData.result);
                        }
                    });

            // Installed after the request is sent; sendBaseResult posts to whichever BaseHandler
            // is current when the callback runs.
            setBaseListener(listener);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Starts a PIN change by asking the server asynchronously for its record of keyName;
     * Sm2KeyInfoListener receives the answer together with the stored public key, both PINs and
     * the request settings. Beyond non-emptiness nothing about the PINs is checked here.
     */
    public void changePinAsync(String corpId, String packageName, String secretKey, String keyName, String pin,
            String newPin, BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || listener == null
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            HashMap<String, String> pubKeybundle = BusinessLocalPublicUtils.readPubKey(context, keyName, "SM2", 256);

            // A missing local public key is reported at once with 0X00310000, and no request is
            // made.
            String base64PubKey = pubKeybundle != null ? pubKeybundle.get("PUBKEYSM2256") : null;

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(base64PubKey)) {
                listener.onError("0X00310000");
            } else {
                PostModelimpl postModelimpl = new PostModelimpl(context, corpId, secretKey);
                // The stored headers go with the key-info request; the listener for the final
                // outcome is installed right after the request starts.
                postModelimpl.setHeaders(headers);
                postModelimpl.getInfo(keyName, 256, "SM2",
                        new Sm2KeyInfoListener(this, base64PubKey, keyName, pin, corpId, packageName, secretKey,
                                newPin));

                setBaseListener(listener);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Signs a list of up to 20 Base64 items as signed data under certName, starting only item 0
     * here. Sm2SegmentListener receives item 0's outcome and holds the shared results map, the
     * finished flag, the list and every request parameter.
     */
    public void batchSignPkcs7Async(String corpId, String packageName, String secretKey, String keyName, String pin,
            List<String> dataList, String certName, String hashAlg, BatchSignListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || listener == null
                    || dataList == null
                    || dataList.size() == 0
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // The 20-item limit is checked before any decoding; 21 items throw.
            if (dataList.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            // One-element array so the listener can change the flag it shares with this call.
            boolean[] finished = {false};
            HashMap results = new HashMap<>(dataList.size());
            // Only the first item is decoded here; an empty or undecodable first item reports
            // index 0 with 0X00400000 and sends nothing.
            byte[] firstData = BusinessLocalPublicUtils.base64decode(dataList.get(0));
            if (firstData != null && firstData.length != 0) {
                signPkcs7BatchItem(0, corpId, packageName, secretKey, keyName, pin, firstData, certName, hashAlg,
                        new Sm2SegmentListener(this, results, dataList, finished, corpId, packageName, secretKey,
                                keyName, pin, certName, hashAlg));
                // sendBatchSignResult and sendBatchSignError post to the handler installed here;
                // the static bridges at the end of the class expose them to other classes of the
                // package.
                setBatchSignListener(listener);
            } else {
                listener.onError(0, "0X00400000");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Sends the whole cipher list to the server in one request with the PIN proof and device id,
     * and delivers the server's returned list unchanged as the success result. pin is not among
     * the checked parameters.
     */
    public void batchDecryptKeysAsync(String corpId, String packageName, String secretKey, String keyName, String pin,
            List<BxCipherDecObj> cipherList, BXBatchEncKeyDecListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(corpId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                    || listener == null
                    || cipherList == null
                    || cipherList.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String keyTag = sm3Base64Concat(pin, keyName);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                listener.onError("0X00880000");
            } else {
                new SocketRequestSender(context)
                        .decryptSm2BxBatch(corpId, packageName, secretKey, keyName, keyTag, cipherList,
                                BusinessLocalPublicUtils.getId(context, keyName), new SocketDataListener() {
                            @Override
                            public void onRawData(Object responseData) {
                                List<BxCipherDecObj> bxCipherDecObjs =
                                        ((SocketResponseSM2Form) responseData).Data.bxCipherDecObjs;
                                // A missing or empty list in the response is a failure,
                                // 0X00830000, posted as a String.
                                if (bxCipherDecObjs != null && !bxCipherDecObjs.isEmpty()) {
                                    RequestMethodSM2.this.sendBatchEncKeyResult(100, bxCipherDecObjs);
                                } else {
                                    RequestMethodSM2.this.sendBatchEncKeyResult(101, (Object) "0X00830000");
                                }
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                                RequestMethodSM2.this.sendBatchEncKeyResult(101, (Object) socketResponseData.result);
                            }
                        });
                // sendBatchEncKeyResult posts to this handler, which casts success payloads to
                // List and failure payloads to String.
                setBatchEncKeyListener(listener);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * 批量签名
     *
     * @param packageName 应用包名
     * @param userId      用户唯一标识
     * @param listener    批量签名结果返回值
     */
    public void batchSign(String appId, String packageName, String secretKey, String userId, String pin, List<String> signDataSha256List, BatchSignListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || listener == null || signDataSha256List == null || signDataSha256List.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // 最大同时签名次数限制为20
            if (signDataSha256List.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }
            // One-element array so Sm2ChunkListener can record a failure that this call also sees.
            final boolean[] error = {false};
            // 保存签名值
            final HashMap<Integer, String> results = new HashMap<>(signDataSha256List.size());

            // 获取签名原文
            byte[] source = BusinessLocalPublicUtils.base64decode(signDataSha256List.get(0));
            if (source != null && source.length != 0) {
                // Each item must be a 32-byte digest; a first item of any other length is reported
                // as index 0 with 0X00430000 before any request.
                if (source.length != 32) {
                    listener.onError(0, "0X00430000");
                } else {
                    // 调用 SDK 签名方法
                    signBatchItem(0, appId, packageName, secretKey, userId, pin, source,
                            new Sm2ChunkListener(this, results, signDataSha256List, error, appId, packageName, secretKey, userId, pin));
                    setBatchSignListener(listener);
                }
            } else {
                listener.onError(0, "0X00400000");
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * 签发密钥对
     *
     * @param packageName 应用包名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void requestCert(String appId, String packageName, String secretKey, String userUUID, String pin, CertBusData certBusData, BaseCertListener baseListener) {
        // Registers a new key pair and asks for a certificate in one request: the per-call key
        // pair's public point goes to the server, and on success the server's public key and the
        // new private key are stored locally. The CUSCertResponseData handed to the cert listener
        // carries the certificate, the server public key and the server's result code and message.
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // 获取设备信息
            byte[] phoneMessage = businessRequestData();
            // Empty key-pair bytes and an unparsable pair both give 0X00860000, reported
            // synchronously through onCertError.
            if (phoneMessage == null || phoneMessage.length == 0) {
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00860000";
                baseListener.onCertError(certResponseData);
                return;
            }
            EccKeyPair keyPairPK = null;

            try {
                keyPairPK = new EccKeyPair(phoneMessage);
            }catch (Exception e){
                keyPairPK = null;
            }
            if( keyPairPK == null || keyPairPK.getPrivateKey() == null || keyPairPK.getPrivateKey().length == 0 || keyPairPK.toEccPoint().toBytes() == null || keyPairPK.toEccPoint().toBytes().length == 0 ){
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00860000";
                baseListener.onCertError(certResponseData);
                return;
            }

            String privateKeySM2 =  BusinessLocalPublicUtils.base64encode(keyPairPK.getPrivateKey());
            String publicKeySM2 = BusinessLocalPublicUtils.base64encode(keyPairPK.toEccPoint().toBytes());
            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            // tmpTag is the SM3 PIN proof sent to the server; tmpTag2 is the local tag that
            // encrypts the stored scalar.
            String tmpTag = sm3Base64Concat(pin, userUUID);
            String tmpTag2 = makeKeyTag(pin, userUUID);
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                CUSCertResponseData certResponseData = new CUSCertResponseData();
                certResponseData.errorCode = "0X00880000";
                baseListener.onCertError(certResponseData);
                return;
            }
            // 调用签发证书接口,发送
            new SocketRequestSender(context).registSm2Cert(appId, packageName, secretKey, userUUID, tmpTag, publicKeySM2, id, certBusData, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) object;
                    // p is the public key the server returns; an empty p means nothing is stored
                    // and 0X00200000 is reported.
                    String rawData = socketResponseSM2Form.Data.responseInfo.p;
                    if(rawData == null || rawData.isEmpty()) {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = "0X00200000";
                        sendCertResult(101, certResponseData);
                        return;
                    }

                    // The new private key is stored as the local scalar, encrypted under tmpTag2
                    // with the device id appended, next to p as the public key; a failed write is
                    // reported as 0X00300000 after the server has already answered.
                    if(!savePublicKeyAndRandom(userUUID,tmpTag2,privateKeySM2,id,rawData))
                    {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = "0X00300000";
                        sendCertResult(101, certResponseData);
                        return;
                    }

                    CUSCertResponseData cusCertResponseData = new CUSCertResponseData();
                    SocketResponseSM2Data  socketResponseSM2Data = socketResponseSM2Form.Data;
                    // On success errorCode holds the server's result string, not a fixed value.
                    cusCertResponseData.errorCode = socketResponseSM2Data.result;
                    cusCertResponseData.errorMsg = socketResponseSM2Data.msg;
                    cusCertResponseData.cert = socketResponseSM2Data.responseInfo.cert;
                    cusCertResponseData.publicKey = rawData;
                    sendCertResult(100, cusCertResponseData);
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    CUSCertResponseData certResponseData = new CUSCertResponseData();
                    certResponseData.errorCode = socketData.result;
                    certResponseData.errorMsg = socketData.msg;
                    sendCertResult(101, certResponseData);
                }
            });
            setCertListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 签发密钥对
     *
     * @param packageName 应用包名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void requestCertByP10(String appId, String packageName, String secretKey, String userUUID, String pin, UserInfoForP10Data certRequestData, BaseListener baseListener) {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || certRequestData == null || baseListener == null) {
                // Unlike the other requests, the PIN goes to genSm2CertWithP10 as given rather
                // than as an SM3 proof; the returned certificate string is the success result, and
                // an empty one gives 0X00110000.
                throw new Exception("parameterIsEmptyOrNull");
            }

            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            // 调用签发证书接口,发送
            new SocketRequestSender(context).genSm2CertWithP10(appId, packageName, secretKey, userUUID, pin, certRequestData,id, new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    String cert = ((SocketResponseSM2Form)object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseResult(101, "0X00110000");
                    }
                    else {
                        sendBaseResult(100, cert);
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    sendBaseResult(101, socketData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 查询证书
     *
     * @param packageName 应用包名
     * @param userUUID 唯一标识 uuid
     * @param baseListener 回调
     */

    public void genCert(String appId, String packageName, String secretKey, String userUUID, String pin, BaseListener baseListener) {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Asks the server for the certificate using the SM3 PIN proof and device id; no local
            // key material is read.
            String tmpTag = sm3Base64Concat(pin, userUUID);
            // 获取id
            String id = BusinessLocalPublicUtils.getId(context, userUUID);
            // 调用接口
            new SocketRequestSender(context).genSm2CertWithPin(appId, packageName, secretKey, userUUID, tmpTag, id,new SocketDataListener() {
                @Override
                public void onRawData(Object object) {
                    String cert = ((SocketResponseSM2Form)object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        sendBaseResult(101, "0X00110000");
                    }
                    else {
                        sendBaseResult(100, cert);
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                    sendBaseResult(101, socketData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 数字信封解密
     *
     * @param packageName  应用包名
     * @param userUUID     设备唯一id
     * @param envelope     需解析的数字信封
     * @param encAlg       算法
     * @param encMode      加密模式
     * @param iv           初始向量
     * @param baseListener 数字信封解密结果
     */

    public void decryptEnvelope(String appId, String packageName, String secretKey, String userUUID, String pin, byte[] envelope, int encAlg, int encMode, byte[] iv,
                                final BaseListener baseListener) throws IOException {
        try {
            // 校验参数
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userUUID) || baseListener == null || envelope == null || envelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // The five-character user-name prefix selects the envelope layout: "10001" a DER
            // structure, "10002" a length-prefixed binary form; any other prefix throws "unknown
            // CA error.".
            String prunedType = stripUsernameSuffix(userUUID);
            if (prunedType.equals("10001")) {
                ASN1InputStream decoder = new ASN1InputStream(envelope);
                // Element 1 of the outer sequence holds the SM2-encrypted key as x, y, tag and
                // data, and element 3 is a bit string with the symmetrically encrypted key blob.
                // Unexpected element types throw ClassCastException, rethrown to the caller.
                ASN1Sequence seq = (ASN1Sequence) decoder.readObject();

                ASN1Sequence recipientInfos = (ASN1Sequence) seq.getObjectAt(1);
                DERBitString encryptedKey = (DERBitString) seq.getObjectAt(3);
                // An empty key blob throws the parse error before any tag or scalar work.
                byte[] encryptedSymmetricKey = encryptedKey.getBytes();
                if (encryptedSymmetricKey == null || encryptedSymmetricKey.length == 0) {
                    throw new Exception("parse digital envelope error.");
                }

                ASN1Integer x0 = (ASN1Integer) recipientInfos.getObjectAt(0);
                ASN1Integer y0 = (ASN1Integer) recipientInfos.getObjectAt(1);
                ASN1OctetString tag = (DEROctetString) recipientInfos.getObjectAt(2);
                ASN1OctetString data = (DEROctetString) recipientInfos.getObjectAt(3);

                // x, y 各 32 字节，随后为 32 字节 tag 和数据
                byte[] r0TagData = new byte[32 * 2 + 32 + data.getOctets().length];
                System.arraycopy(ByteUtils.toFixed32Bytes(x0.getValue()), 0, r0TagData, 0, 32);
                System.arraycopy(ByteUtils.toFixed32Bytes(y0.getValue()), 0, r0TagData, 32, 32);
                System.arraycopy(tag.getOctets(), 0, r0TagData, 32 * 2, 32);
                System.arraycopy(data.getOctets(), 0, r0TagData, 32 * 3, data.getOctets().length);

                // 计算Tag
                String tmpTag = sm3Base64Concat(pin, userUUID);
                String tmpTag2 = makeKeyTag(pin, userUUID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                // The stored scalar is needed before the request because in this flow the client
                // computes its partial first.
                String random = readRandomWithoutId(userUUID, tmpTag2);

                if (random.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }

                // 客户端解密
                byte[] secondKeyC2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(random), r0TagData);

                if (secondKeyC2 == null || secondKeyC2.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }

                // The client partial d1·C1 is sent Base64-encoded; the server answers with
                // secondCipher, its point T2.
                String secondKey = BusinessLocalPublicUtils.base64encode(secondKeyC2);

                new SocketRequestSender(context).decryptSm2Data(appId, packageName, secretKey, userUUID, tmpTag, secondKey,
                        BusinessLocalPublicUtils.getId(context, userUUID), new SocketDataListener() {
                            @Override
                            public void onRawData(Object object) {
                                String secondCipher = ((SocketResponseSM2Form) object).Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendBaseResult(101, "0X00830000");
                                    return;
                                }

                                byte[] clientDataC1 = BusinessLocalPublicUtils.base64decode(secondCipher);

                                if (clientDataC1 == null || clientDataC1.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                    return;
                                }

                                // 客户端再次解密
                                byte[] sm2SecondKey1 = combineDecrypt(clientDataC1, r0TagData);

                                // combineDecrypt derives the symmetric key from T2 and C1 and
                                // checks it against the envelope's tag; a failed check is
                                // 0X00840000.
                                if (sm2SecondKey1 == null || sm2SecondKey1.length == 0) {
                                    sendBaseResult(101, "0X00840000");
                                    return;
                                }

                                // Mode and algorithm are checked only after the server round trip:
                                // mode 0x30 selects the ECB calls and 0x31 the CBC calls with iv,
                                // algorithm 0x40 the AES calls and 0x41 the SM4 calls.
                                if (!(encMode == 0x30 || encMode == 0x31)) {
                                    sendBaseResult(101, "0X00a30000");
                                    return;
                                }

                                if (!(encAlg == 0x40 || encAlg == 0x41)) {
                                    sendBaseResult(101, "0X00a20000");
                                    return;
                                }

                                // sm2SecondKey1 is the recovered symmetric key and decrypts the
                                // encrypted key blob into sm2SecondKey; an exception in any branch
                                // becomes null and 0X00a10000.
                                byte[] sm2SecondKey = null;
                                if (encAlg == 0x40) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesEcbDecrypt(encryptedSymmetricKey, sm2SecondKey1, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesCbcDecrypt(encryptedSymmetricKey, sm2SecondKey1, iv, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (encAlg == 0x41) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4EcbDecrypt(encryptedSymmetricKey, sm2SecondKey1);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4CbcDecrypt(encryptedSymmetricKey, sm2SecondKey1, iv);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (sm2SecondKey == null || sm2SecondKey.length == 0) {
                                    sendBaseResult(101, "0X00a10000");
                                    return;
                                }
                                byte[] encPrivateKey = null;
                                try {
                                    // The decrypted blob is DER: element 2 of its sequence is an
                                    // octet string wrapping another sequence whose element 1 is
                                    // the integer returned as the key. Only IOException is caught,
                                    // so a ClassCastException from another structure escapes the
                                    // callback.
                                    byte[] encryptedContent = ((DEROctetString) ((ASN1Sequence) (new ASN1InputStream(sm2SecondKey).readObject())).getObjectAt(2)).getOctets();
                                    ASN1Integer gen =(ASN1Integer)  ((ASN1Sequence) new ASN1InputStream(encryptedContent).readObject()).getObjectAt(1);
                                    encPrivateKey = gen.getValue().toByteArray();

                                } catch (IOException e) {
                                    encPrivateKey = null;
                                }

                                // BigInteger.toByteArray adds a zero sign byte when the top bit is
                                // set, so a key starting 0x80 encodes as 33 bytes 00 80 …; that
                                // form is accepted and trimmed below, while encodings shorter than
                                // 32 bytes, from keys with leading zero bytes, give 0X00B10000.
                                if (encPrivateKey == null || (encPrivateKey.length != 32 && !(encPrivateKey.length == 33 && encPrivateKey[0] == 0))) {
                                    sendBaseResult(101, "0X00B10000");
                                    return;
                                }

                                // 去掉前导的 0 字节
                                if (encPrivateKey.length == 33) {
                                    encPrivateKey = Arrays.copyOfRange(encPrivateKey, 1, 33);
                                }

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(encPrivateKey));
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                                sendBaseResult(101, socketData.result);
                            }
                        });
                setBaseListener(baseListener);
            }
            else if (prunedType.equals("10002")) {
                // 10002 layout: a length field, then that many bytes of encrypted key blob, then
                // the SM2 ciphertext x‖y‖C3‖C2. Envelopes of four bytes or fewer are refused
                // before the length is read.
                if (envelope.length <= 4)
                    throw new Exception("parameter error.");

                // 前 4 字节为小端序的 ecc 数据长度
                byte[] keyLength = Arrays.copyOf(envelope, 4);
                int eccDataLength = BusinessLocalPublicUtils.byteArrayToInt_LE(keyLength);

                // The length L must be a positive multiple of 16 and leave a C2 whose length is a
                // positive multiple of 16. For a 148-byte envelope with L = 32: 32 < 148 − 100 =
                // 48, and 148 − 32 − 100 = 16, so C2 is 16 bytes.
                if (eccDataLength <= 0 || eccDataLength >= envelope.length - 4 - 96 || ((envelope.length - eccDataLength - 4 - 96) % 16 != 0) || eccDataLength % 16 != 0)
                    throw new Exception("parameter error.");

                byte[] ecc = new byte[eccDataLength];
                System.arraycopy(envelope, 4, ecc, 0, ecc.length);
                // r0TagData is everything after the key blob: 96 bytes of x, y and C3, then C2.
                byte[] r0TagData = new byte[envelope.length - 4 - ecc.length];
                System.arraycopy(envelope, 4 + ecc.length, r0TagData, 0, r0TagData.length);

                // 计算Tag
                String tmpTag = sm3Base64Concat(pin, userUUID);
                String tmpTag2 = makeKeyTag(pin, userUUID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(tmpTag2)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                // Same tag handling and client-first partial as the 10001 branch.
                String random = readRandomWithoutId(userUUID, tmpTag2);

                if (random.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }

                // 客户端解密
                byte[] secondKeyC2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(random), r0TagData);

                if (secondKeyC2 == null || secondKeyC2.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }

                String secondKey = BusinessLocalPublicUtils.base64encode(secondKeyC2);

                new SocketRequestSender(context).decryptSm2Data(appId, packageName, secretKey, userUUID, tmpTag, secondKey,
                        BusinessLocalPublicUtils.getId(context, userUUID), new SocketDataListener() {
                            @Override
                            public void onRawData(Object object) {
                                String secondCipher = ((SocketResponseSM2Form) object).Data.responseInfo.secondCipher;
                                if (secondCipher == null || secondCipher.isEmpty()) {
                                    sendBaseResult(101, "0X00830000");
                                    return;
                                }

                                byte[] clientDataC1 = BusinessLocalPublicUtils.base64decode(secondCipher);

                                if (clientDataC1 == null || clientDataC1.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                    return;
                                }

                                // 客户端再次解密
                                byte[] sm2SecondKey1 = combineDecrypt(clientDataC1, r0TagData);

                                // The key recovered here decrypts ecc, the blob cut from the front
                                // of the envelope, not an ASN.1 element.
                                if (sm2SecondKey1 == null || sm2SecondKey1.length == 0) {
                                    sendBaseResult(101, "0X00840000");
                                    return;
                                }

                                if (!(encMode == 0x30 || encMode == 0x31)) {
                                    sendBaseResult(101, "0X00a30000");
                                    return;
                                }

                                if (!(encAlg == 0x40 || encAlg == 0x41)) {
                                    sendBaseResult(101, "0X00a20000");
                                    return;
                                }

                                byte[] sm2SecondKey = null;
                                if (encAlg == 0x40) {
                                    if (encMode == 0x30) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesEcbDecrypt(ecc, sm2SecondKey1, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.aesCbcDecrypt(ecc, sm2SecondKey1, iv, 32);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (encAlg == 0x41) {
                                    if (encMode == 0x30) {
                                        try {
                                            // For SM4 this branch uses the padded variants, unlike
                                            // the 10001 branch.
                                            sm2SecondKey = CryptoUtils.sm4EcbDecryptPadded(ecc, sm2SecondKey1);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }

                                    if (encMode == 0x31) {
                                        try {
                                            sm2SecondKey = CryptoUtils.sm4CbcDecryptPadded(ecc, sm2SecondKey1, iv);
                                        } catch (Exception e) {
                                            sm2SecondKey = null;
                                        }
                                    }
                                }

                                if (sm2SecondKey == null || sm2SecondKey.length == 0) {
                                    sendBaseResult(101, "0X00a10000");
                                    return;
                                }
                                byte[] encPrivateKey = null;
                                try {
                                    // Here the key is element 3 of the decrypted sequence, a
                                    // printable string whose octets must be exactly 32 bytes; no
                                    // sign-byte trimming applies.
                                    encPrivateKey = ((DERPrintableString) ((ASN1Sequence) (new ASN1InputStream(sm2SecondKey).readObject())).getObjectAt(3)).getOctets();
                                } catch (IOException e) {
                                    encPrivateKey = null;
                                }

                                if (encPrivateKey == null || encPrivateKey.length != 32) {
                                    sendBaseResult(101, "0X00B10000");
                                    return;
                                }

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(encPrivateKey));
                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketData) {
                                sendBaseResult(101, socketData.result);
                            }
                        });
                setBaseListener(baseListener);
            }
            else {
                throw new Exception("unknown CA error.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 国密证书签名
     */
    @SneakyThrows
    public void signPKCS7(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final byte[] playText, final String rootCert, final String hashAlg, final BaseListener baseListener){

        //初始化客户端签名类
        Sm2Verifier sm2Verifier = null;
        //被签名的原文数据运算结果,包含证书信息
        byte[] playtext = null;
        //合并后的SM3参数数据
        String sm3DigestBase64;
        //根据用户id和密钥id生成的session数据
        String sessionkeyId;
        //客户端本地SM2中的参数
        EccKeyPair sm2key ;
        // Single-item version of signPkcs7BatchItem reporting to a BaseListener: the verifier's
        // sign input is co-signed with the server and the result is wrapped into signed data.
        // @SneakyThrows lets the certificate parsing errors and the plain Exceptions below
        // propagate undeclared.
        byte[] sm2PrivateKey ;
        String sm2PublicKeyBase64;

        // 参数检查
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                || baseListener == null || playText == null || playText.length ==0
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(rootCert)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg))
            throw new Exception("parameterIsEmptyOrNull");

        // 仅支持 SM3 摘要
        if (!hashAlg.equals("SM3"))
            throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
        // 根据传入base64 格式的根证书生成相应格式的证书
        X509Certificate[] certChain = {SmCertificate.getInstance(BusinessLocalPublicUtils.base64decode(rootCert))};

        // Per-call key pair; an empty result and a pair that does not parse both give 0X00870000.
        byte[] sm2bean = businessRequestData();
        if (sm2bean == null || sm2bean.length == 0) {
            baseListener.onError("0X00870000");
            return;
        }

        // 由业务数据生成客户端计算所需的密钥对
        try {
            sm2key = new EccKeyPair(sm2bean);
        }catch (Exception ignored){
            sm2key= null;
        }

        if (sm2key == null || sm2key.toEccPoint().toBytes() == null|| sm2key.toEccPoint().toBytes().length == 0
                || sm2key.getPrivateKey() == null|| sm2key.getPrivateKey().length == 0) {
            baseListener.onError("0X00870000");
            return;
        }

        // 客户端私钥及 base64 编码的公钥
        sm2PrivateKey = sm2key.getPrivateKey();
        sm2PublicKeyBase64 = BusinessLocalPublicUtils.base64encode(sm2key.toEccPoint().toBytes());
        // 待签名数据生成signeddata
        try {
            // The chain holds only the certificate built from rootCert; a failure in construction,
            // update or getSignInput all end in 0X008a0000.
            sm2Verifier = new Sm2Verifier(null, certChain, hashAlg, new Date());
        }catch (Exception ignored){
        }
        if (sm2Verifier != null) {
            try {
                sm2Verifier.update(playText);
                playtext = sm2Verifier.getSignInput();
            }catch (Exception ignored){
            }
        }

        if (sm2Verifier == null || playtext == null || playtext.length == 0) {
            baseListener.onError("0X008a0000");
            return;
        }

        // 生成相关信息，用于获取服务端参数。
        sm3DigestBase64 =  sm3Base64Concat(pin,userId);
        // sm3DigestBase64 is the PIN proof for the server, sessionkeyId the local tag that
        // decrypts the stored scalar.
        sessionkeyId = makeKeyTag(pin,userId);
        //检查所需参数是否获取成功？
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
            return;
        }
        //发送消,并在回调函数中 执行下一步计算
        // 根据已生成的参数播放文数据到服务端获取密文数据计算中的参数
        final Sm2Verifier finalSm2Verifier = sm2Verifier;
        SocketRequestSender sender = new SocketRequestSender(context);
        sender.signSm2(appId, packageName, secretKey, userId, BusinessLocalPublicUtils.base64encode(playtext),sm3DigestBase64,sm2PublicKeyBase64,BusinessLocalPublicUtils.getId(context,userId),(Object) new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                // Runs when the server answers; the stored scalar is read only now, under the
                // local tag.
                String random = readRandomWithoutId(userId, sessionkeyId);
                byte[] randomBytes = BusinessLocalPublicUtils.base64decode(random);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(random) || randomBytes == null || randomBytes.length == 0)
                    sendBaseResult(101, "0X00310000");
                else {
                    // 解包签名返回报文
                    SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) data).Data.responseInfo;
                    String rBase64 = responseInfo.r;
                    String sBase64 = responseInfo.s2;
                    String s3Base64_o = responseInfo.s3;
                    if (rBase64 == null || sBase64 == null || s3Base64_o == null
                            || rBase64.isEmpty() || sBase64.isEmpty() || s3Base64_o.isEmpty()) {
                        sendBaseResult(101, "0X00210000");

                    } else {
                        byte[] rByte_o = BusinessLocalPublicUtils.base64decode(rBase64);
                        byte[] sByte_o = BusinessLocalPublicUtils.base64decode(sBase64);
                        byte[] s3Byte_o = BusinessLocalPublicUtils.base64decode(s3Base64_o);
                        if (rByte_o == null || rByte_o.length == 0
                                || sByte_o == null || sByte_o.length == 0
                                || s3Byte_o == null || s3Byte_o.length == 0) {
                            sendBaseResult(101, "0X00400000");
                        } else {
                            // The stored scalar, the per-call private key and the server's r, s2
                            // and s3 give the raw 64-byte r‖s.
                            byte[] signature = combineSignature(randomBytes,sm2PrivateKey,rByte_o,sByte_o,s3Byte_o);
                            if (signature == null || signature.length == 0) {
                                sendBaseResult(101, "0X00850000");
                            } else {
                                Sm2SignatureStructure sm2Signdata ;
                                byte[] signeddata2 = new byte[0];
                                try {
                                    sm2Signdata = Sm2SignatureStructure.fromRaw(signature);
                                    // getEncoded of the signature structure is handed to
                                    // buildSignedData; an exception leaves signeddata2 empty,
                                    // reported as 0X008b0000.
                                    signeddata2 = finalSm2Verifier.buildSignedData(sm2Signdata.getEncoded());
                                }catch (Exception ignored){

                                }
                                if (signeddata2 == null || signeddata2.length == 0) {
                                    sendBaseResult(101, "0X008b0000");
                                } else {
                                    sendBaseResult(100, BusinessLocalPublicUtils.base64encode(signeddata2));
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        //设置监听，准备回调结果
        setBaseListener(baseListener);
    }


    /**
     * 国密解密
     *
     * @param baseListener  回调接口
     */
    @SneakyThrows
    public void decryptSM2(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final byte[] cipherText, final BaseListener baseListener) {
        // Two-party decryption of a raw x‖y‖C3‖C2 ciphertext with the client acting first: d1·C1
        // goes to the server, whose returned point completes the decryption in combineDecrypt. pin
        // is not among the checked parameters.
        String sessionkeyId;
        String random;
        String sm3DigestBase64;
        byte[] randomBytes;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || baseListener == null || cipherText == null || cipherText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        // 64 bytes of C1, 32 of C3 and at least one byte of C2, so a 97-byte ciphertext carries a
        // 1-byte message.
        if (cipherText.length < 32 + 32 + 32 + 1)
            throw new Exception("data with SM2decrypt can be 97 or longer");

        sm3DigestBase64 = sm3Base64Concat(pin, userId);
        sessionkeyId = makeKeyTag(pin, userId);


        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
        }
        else {
            random = readRandomWithoutId(userId, sessionkeyId);
            if (random.isEmpty()) {
                baseListener.onError("0X00310000");
            } else {
                randomBytes = BusinessLocalPublicUtils.base64decode(random);
                // The client partial uses only the first 64 bytes of cipherText.
                byte[] sm2SdkDecryptBytes = clientDecrypt(randomBytes, cipherText);
                if (sm2SdkDecryptBytes == null || sm2SdkDecryptBytes.length == 0) {
                    baseListener.onError("0X00820000");
                } else {
                    String clientSM4promptBase64 = BusinessLocalPublicUtils.base64encode(sm2SdkDecryptBytes);
                    SocketRequestSender sender = new SocketRequestSender(context);
                    sender.decryptSm2Data(appId, packageName, secretKey, userId, sm3DigestBase64, clientSM4promptBase64,BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
                        @Override
                        public void onRawData(Object data) {
                            String serverSM2promptBase64 = ((SocketResponseSM2Form) data).Data.responseInfo.secondCipher;

                            if (serverSM2promptBase64 == null || serverSM2promptBase64.isEmpty()) {
                                sendBaseResult(101, "0X00830000");
                            } else {
                                byte[] serverSM2promptBytes = BusinessLocalPublicUtils.base64decode(serverSM2promptBase64);
                                if (serverSM2promptBytes == null || serverSM2promptBytes.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                } else {
                                    // The same cipherText the partial came from is used here, so
                                    // its C1 and C3 are the ones combineDecrypt subtracts and
                                    // checks.
                                    byte[] finaldata = combineDecrypt(serverSM2promptBytes, cipherText);
                                    if (finaldata == null || finaldata.length == 0) {
                                        sendBaseResult(101, "0X00840000");
                                    } else {
                                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(finaldata));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });
                    setBaseListener(baseListener);
                }
            }
        }
    }

    @SneakyThrows
    public void decryptSM2Asn1Cipher(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final byte[] rawPlainText,
                                     final byte[] rawCipherText, final byte[] aesKeyCipher,
                                     final int mechanism, final int padding, final byte[] iv,
                                     final BaseListener baseListener)
            throws IOException {
        // Decrypts a DER-encoded SM2 ciphertext to recover a symmetric key, uses that key to
        // decrypt aesKeyCipher into a session key, then passes rawPlainText and the session key's
        // first 32 bytes to CryptoUtils.sm2DecryptWithKey and returns that result in Base64. The
        // ciphertext is re-laid out as raw x‖y‖C3‖C2 for the usual client-first two-party
        // decryption.
        String sessionkeyId;
        String random;
        String sm3DigestBase64;
        byte[] randomBytes;

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || baseListener == null || rawCipherText == null || rawCipherText.length == 0
                || aesKeyCipher == null || aesKeyCipher.length == 0
                || rawPlainText == null || rawPlainText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        // The 97-byte minimum applies to the DER form, before parsing.
        if (rawCipherText.length < 32 + 32 + 32 + 1)
            throw new Exception("data with SM2decrypt can be 97 or longer");
        Object parsedCipher = new ASN1InputStream(rawCipherText).readObject();
        // readObject returns null for empty input; instanceof is false for null, so that case gets
        // the same message.
        if (!(parsedCipher instanceof ASN1Sequence))
            throw new Exception("invalid SM2 cipher structure");
        ASN1Sequence seq = (ASN1Sequence) parsedCipher;

        Object C1PxObj = seq.getObjectAt(0);
        Object C1PyObj = seq.getObjectAt(1);
        Object C3Obj = seq.getObjectAt(2);
        Object C2Obj = seq.getObjectAt(3);
        if (!(C1PxObj instanceof ASN1Integer) || !(C1PyObj instanceof ASN1Integer)
                || !(C3Obj instanceof DEROctetString) || !(C2Obj instanceof DEROctetString))
            throw new Exception("invalid SM2 cipher structure");

        ASN1Integer C1Px = (ASN1Integer) C1PxObj;
        ASN1Integer C1Py = (ASN1Integer) C1PyObj;
        ASN1OctetString C3 = (DEROctetString) C3Obj;
        ASN1OctetString C2 = (DEROctetString) C2Obj;

        BigInteger C1Pxint = C1Px.getValue();
        BigInteger C1Pyint = C1Py.getValue();
        // Coordinates must be non-negative and at most 256 bits, so each fits a 32-byte slot.
        if (C1Pxint == null || C1Pyint == null
                || C1Pxint.signum() < 0 || C1Pyint.signum() < 0
                || C1Pxint.bitLength() > 256 || C1Pyint.bitLength() > 256)
            throw new Exception("invalid SM2 cipher point");

        byte[] C2sm2Bytes = C2.getOctets();
        byte[] C3sm2Bytes = C3.getOctets();
        // C3 must be exactly 32 bytes, the SM3 digest length, and C2 non-empty.
        if (C3sm2Bytes == null || C3sm2Bytes.length != 32
                || C2sm2Bytes == null || C2sm2Bytes.length == 0)
            throw new Exception("invalid SM2 cipher length");

        // 拼接为 C1(x, y) || C3 || C2
        byte[] cipherText = new byte[32 + 32 + 32 + C2sm2Bytes.length];
        System.arraycopy(ByteUtils.toFixed32Bytes(C1Pxint), 0, cipherText, 0, 32);
        System.arraycopy(ByteUtils.toFixed32Bytes(C1Pyint), 0, cipherText, 32, 32);
        System.arraycopy(C3sm2Bytes, 0, cipherText, 32+32, 32);
        System.arraycopy(C2sm2Bytes, 0, cipherText, 32+32+32, C2sm2Bytes.length);

        sm3DigestBase64 = sm3Base64Concat(pin, userId);
        sessionkeyId = makeKeyTag(pin, userId);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sm3DigestBase64)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionkeyId)) {
            baseListener.onError("0X00880000");
        }
        else {
            random = readRandomWithoutId(userId, sessionkeyId);
            if (random.isEmpty()) {
                baseListener.onError("0X00310000");
            } else {
                randomBytes = BusinessLocalPublicUtils.base64decode(random);
                byte[] sm2SdkDecryptBytes = clientDecrypt(randomBytes, cipherText);
                if (sm2SdkDecryptBytes == null || sm2SdkDecryptBytes.length == 0) {
                    baseListener.onError("0X00820000");
                } else {
                    String clientSM4promptBase64 = BusinessLocalPublicUtils.base64encode(sm2SdkDecryptBytes);
                    SocketRequestSender sender = new SocketRequestSender(context);
                    sender.decryptSm2Data(appId, packageName, secretKey, userId, sm3DigestBase64, clientSM4promptBase64, BusinessLocalPublicUtils.getId(context,userId),new SocketDataListener() {
                        @Override
                        public void onRawData(Object data) {
                            String serverSM2promptBase64 = ((SocketResponseSM2Form) data).Data.responseInfo.secondCipher;

                            if (serverSM2promptBase64 == null || serverSM2promptBase64.isEmpty()) {
                                sendBaseResult(101, "0X00830000");
                            } else {
                                byte[] serverSM2promptBytes = BusinessLocalPublicUtils.base64decode(serverSM2promptBase64);
                                if (serverSM2promptBytes == null || serverSM2promptBytes.length == 0) {
                                    sendBaseResult(101, "0X00400000");
                                } else {
                                    byte[] finaldata = combineDecrypt(serverSM2promptBytes, cipherText);
                                    if (finaldata == null || finaldata.length == 0) {
                                        sendBaseResult(101, "0X00840000");
                                    } else {
                                        // 判断算法和模式参数是否在可信范围内;
                                        byte[] finalData = null;
                                        // padding 48 and 49 are 0x30 and 0x31, mechanism 64 and 65
                                        // are 0x40 and 0x41, the same mode and algorithm codes as
                                        // the envelope methods; both are checked only after the
                                        // server round trip.
                                        if (padding != 48
                                                && padding != 49)
                                            sendBaseResult(101, "0X00a30000");
                                        else if (mechanism != 64
                                                && mechanism != 65)
                                            sendBaseResult(101, "0X00a20000");
                                        else {
                                            byte[] sessionKey = null;
                                            if (mechanism == 64) {
                                                if (padding == 48) {
                                                    try {
                                                        sessionKey = CryptoUtils.aesEcbDecrypt(
                                                                aesKeyCipher,
                                                                finaldata,
                                                                32);
                                                    } catch (Exception ignored) {
                                                    }
                                                }

                                                if (padding == 49) {
                                                    try {
                                                        sessionKey = CryptoUtils.aesCbcDecrypt(
                                                                aesKeyCipher,
                                                                finaldata,
                                                                iv,
                                                                32);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                            if (mechanism == 65) {
                                                if (padding == 48) {
                                                    try {
                                                        sessionKey = CryptoUtils.sm4EcbDecrypt(aesKeyCipher, finaldata);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                if (padding == 49) {
                                                    try {
                                                        sessionKey = CryptoUtils.sm4CbcDecrypt(aesKeyCipher, finaldata, iv);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }

                                            // The session key must be at least 32 bytes; only its
                                            // first 32 are used, so a 48-byte result keeps its
                                            // leading 32.
                                            if (sessionKey == null || sessionKey.length < 32) {
                                                sendBaseResult(101, "0X00a10000");
                                            } else {
                                                byte[] sm2KeyLocal = new byte[32];
                                                System.arraycopy(sessionKey, 0, sm2KeyLocal, 0, 32);
                                                try {
                                                    finalData = CryptoUtils
                                                            .sm2DecryptWithKey(rawPlainText, sm2KeyLocal);
                                                } catch (SdkException e) {
                                                    finalData = null;
                                                }
                                                if (finalData == null || finalData.length == 0) {
                                                    sendBaseResult(101, "0X008e0000");
                                                } else {
                                                    sendBaseResult(100, BusinessLocalPublicUtils.base64encode(finalData));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });
                    setBaseListener(baseListener);
                    return;
                }
                return;
            }
        }
    }

    //证书申请
    @SneakyThrows
    public void updateCusCert(final String appId, final String packageName, final String secretKey, final String userId, final CertBusData bussdata, final BaseCertListener certListener) {
        // Requests a certificate with business data and no PIN proof. An empty certificate reports
        // errorCode 0x00000061; otherwise the server's result code and the certificate go to
        // onCertSuccess.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || certListener == null) throw new Exception("parameterIsEmptyOrNull");

        SocketRequestSender sender = new SocketRequestSender(context);
        sender.genSm2CertWithBusData(appId, packageName, secretKey, userId,BusinessLocalPublicUtils.getId(context,userId), bussdata, new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                String formCert = ((SocketResponseSM2Form) data).Data.responseInfo.cert;
                if (formCert==null || formCert.isEmpty()) {
                    CUSCertResponseData responseData = new CUSCertResponseData();
                    responseData.errorCode = "0x00000061";
                    sendCertResult(101, responseData);
                }else {
                    CUSCertResponseData responseData = new CUSCertResponseData();
                    responseData.errorCode = ((SocketResponseSM2Form)data).Data.result;
                    responseData.cert = ((SocketResponseSM2Form)data).Data.responseInfo.cert;

                    sendCertResult(100, responseData);
                }
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                CUSCertResponseData responsData = new CUSCertResponseData();
                responsData.errorCode = data.result;
                responsData.errorMsg = data.msg;

                sendCertResult(101, responsData);
            }
        });
        setCertListener(certListener);
    }

    //证书状态查询
    @SneakyThrows
    public void logoutCert(final String appId, final String packageName, final String secretKey, final String userId, final BaseListener baseListener) {
        // Revokes by user id and device id without a PIN proof; any parsed response counts as
        // success with an empty string.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || baseListener == null)
            throw new Exception("parameterIsEmptyOrNull");

        SocketRequestSender sender = new SocketRequestSender(context);
        sender.revokeSm2Cert(appId, packageName, secretKey, userId, BusinessLocalPublicUtils.getId(context,userId),new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                sendBaseResult(100, "");
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        setBaseListener(baseListener);

    }

    //国密验签
    @SneakyThrows
    public void verifySM2Signature(final String appId, final String packageName, final String secretKey, final String userId, final byte[] plainText, final byte[] signData, final BaseListener baseListener) {
        // Server-side verification: the 32-byte digest and 64-byte signature are sent
        // Base64-encoded, a parsed response is success with an empty string, and errors reported
        // by the socket layer arrive through onSocketData.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || signData == null || signData.length == 0
                || baseListener == null || plainText == null || plainText.length == 0)
            throw new Exception("parameterIsEmptyOrNull");

        if (plainText.length != 32) throw new Exception("wrong plaintext length: " + plainText.length);
        if (signData.length != 64)
            throw new Exception("wrong signature length: length of SM2 signature ," + "can't be " + signData.length + " . only can be byte[64], please check length.");


        SocketRequestSender sender = new SocketRequestSender(context);
        sender.verifySm2(appId, packageName, secretKey,userId, BusinessLocalPublicUtils.base64encode(plainText), BusinessLocalPublicUtils.base64encode(signData), BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
            @Override
            public void onRawData(Object data) {
                sendBaseResult(100, "");
            }

            @Override
            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                sendBaseResult(101, data.result);
            }
        });
        setBaseListener(baseListener);

    }

	/**
	 * Confirms that the stored public key matches the server's record and that the local key
	 * material exists, and reports the key on success. A missing local key is reported directly
	 * without a request, and the base handler is still replaced afterwards.
	 */
	public void keyExist(String userName, String companyId, String secretKey, BaseListener listener) {
		if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
				|| null == listener) {
			throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
		}
		String pKey = null;
		HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
		if(keyMap !=null) {
			pKey = keyMap.get("PUBKEYSM2256");
		}
        // Final copy so the anonymous listener can compare the server's key with it.
        final String localKey = pKey;
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(pKey)) {
            listener.onError("0X00310000");
        }else {
			PostModelimpl postModelimpl = new PostModelimpl(context,companyId,secretKey);
			postModelimpl.setHeaders(headers);
			try {
			// getInfo is asynchronous here; its listener posts 0X00330000 on a key mismatch and
			// 0X00320000 when the local key material is absent.
			postModelimpl.getInfo(userName, 256, "SM2", new IInfoListener() {
				@Override
				public void onSuccess(InfoBaseDataBean infoBaseDataBean) {
					if(localKey.equals(infoBaseDataBean.info.publicKey)){
						if(BusinessLocalPublicUtils.localKeyExist(context,userName,"SM2",256)){
							sendBaseResult(100, localKey);
						}else {
							sendBaseResult(101, "0X00320000");
						}
					}else {
						sendBaseResult(101, "0X00330000");
					}
				}

				@Override
				public void onError(String errorCode) {
					sendBaseResult(101, errorCode);
				}
			});
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
        setBaseListener(listener);
	}

	/**
	 * Moves the records for input from the older storage layout to the newer one and saves them
	 * with an added ANDROIDID entry. mark takes the PIN's place in both tag derivations and input
	 * the user name's; the trailing id comes from the old encrypted record, decrypted under the
	 * local tag.
	 */
	public void migrateKeyAndroid11(String input, String mark, BaseListener listener) {
		if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(input)
				|| null == listener) {
			throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
		}

        Map<String, String> map = BusinessLocalPublicUtils.moveKeyAndroid10toAndroid11(context, input, mark);
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            String encRandomKey = "Denrandom";
            // Without the entry "Denrandom", the encrypted scalar record, nothing is saved and
            // 0X00320000 is reported.
            if (keys.contains(encRandomKey)) {
                String newKeyTag = sm3Base64Concat(mark, input);
                String filter = makeKeyTag(mark, input);
                if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(newKeyTag) && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(filter)) {
                    String encRandom = map.get(encRandomKey);
                    map.put("ANDROIDID", extractTrailingId(encRandom, input, filter));
                    BusinessLocalPublicUtils.serializeDataAndroid11(context, input, map);
                    // The listener is called directly; no message passes through the handler
                    // installed afterwards.
                    listener.onSuccess("0x00000000");
                } else {
                    listener.onError("0X00880000");
                }
            } else {
                listener.onError("0X00320000");
            }
        } else {
            listener.onError("0X00320000");
        }
        setBaseListener(listener);

	}
    /**
     * Synchronous lookup reported on the calling thread: the stored Base64 public key, or
     * 0X00320000 if none is stored.
     */
    public void getPublicKey(String userName, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == listener) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        } else {
            pubKey = null;
        }
        if (pubKey != null && !pubKey.isEmpty()) {
            listener.onSuccess(pubKey);
        } else {
            listener.onError("0X00320000");
        }

    }

    /**
     * Encrypts locally with the stored public key and no server contact: the key is decoded into
     * an EccPoint, wrapped in a version-256 key header and passed to encrypt, and the raw
     * x‖y‖C3‖C2 output is returned in Base64. Each stage has its own code, from 0X00400000 for
     * undecodable Base64 to 0X00810000 for a failed encryption.
     */
    public void encryptData(String userName, byte[] plainData, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == listener || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        }
        if (pubKey != null && !pubKey.isEmpty()) {
            byte[] pubKeyData = BusinessLocalPublicUtils.base64decode(pubKey);
            if (pubKeyData == null || pubKeyData.length == 0) {
                listener.onError("0X00400000");
            } else {
                EccPoint eccPointPub = null;

                try {
                    eccPointPub = new EccPoint(pubKeyData);
                } catch (Exception e) {
                }

                if (null == eccPointPub || eccPointPub.getX() == null || eccPointPub.getX().length == 0
                        || eccPointPub.getY() == null || eccPointPub.getY().length == 0) {
                    listener.onError("0X008c0000");
                } else {

                    EccKeyHeader eccHeader = new EccKeyHeader();
                    eccHeader.setVersion(256);
                    eccHeader.setPublicX(eccPointPub.getX());
                    eccHeader.setPublicY(eccPointPub.getY());

                    byte[] pubKeyHead = eccHeader.toBytes();
                    if (null == pubKeyHead || pubKeyHead.length == 0) {
                        listener.onError("0X008d0000");
                    } else {
                        // encrypt reads the 64 coordinate bytes from offset 4 of these header
                        // bytes.
                        byte[] plainResult = encrypt(eccHeader.toBytes(), plainData);
                        if (null == plainResult || plainResult.length == 0) {
                            listener.onError("0X00810000");
                        } else {

                            listener.onSuccess(BusinessLocalPublicUtils.base64encode(plainResult));
                        }

                    }
                }
            }
        } else {
            listener.onError("0X00320000");
        }
    }
    /**
     * Local verification against the stored public key, which must decode to exactly 64 bytes of
     * x‖y; any other stored form is reported as 0X00320000, like a missing key. The digest must be
     * 32 bytes and the signature 64, else the call throws.
     */
    public void verifySignature(String userName, byte[] plainData, byte[] signature, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0 || null == signature
                || signature.length == 0 || null == listener) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        byte[] pKeyData = BusinessLocalPublicUtils.base64decode(pKey);
        if (pKey == null || pKey.isEmpty() || pKeyData == null || pKeyData.length != 64) {
            listener.onError("0X00320000");
        } else {
            byte[] bX = new byte[32];
            byte[] bY = new byte[32];
            System.arraycopy(pKeyData, 0, bX, 0, 32);
            System.arraycopy(pKeyData, 32, bY, 0, 32);

            EccKeyHeader keyHeader = new EccKeyHeader();
            keyHeader.setVersion(256);
            keyHeader.setPublicX(bX);
            keyHeader.setPublicY(bY);

            if (verifyLocal(plainData, keyHeader.toBytes(), signature)) {
                listener.onSuccess("");
            } else {
                listener.onError("0X00340000");
            }
        }
        
    }

    /**
     * Blocking PIN check: the server is asked to check the PIN proof, then the local record must
     * decrypt under the PIN-derived tag and still carry this device's id. Returns true once
     * checkSm2Pin returns and the record reads back; a missing or unreadable record throws
     * 0X00310000.
     */
    public boolean checkPinSync(String appId, String packageName, String secretKey, String userName, String pin) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String keyTag = sm3Base64Concat(pin, userName);

        String keyTagWithId = makeKeyTag(pin, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
            throw new SyncMobileShieldException("0X00880000");
        } else {
            SocketApi socketApi = new SocketApi(context);
            socketApi.checkSm2Pin(appId, packageName, secretKey, userName, keyTag, BusinessLocalPublicUtils.getId(context, userName));
            String encRandom = readRandomWithoutId(userName, keyTagWithId);
            byte[] bEncRandomData = BusinessLocalPublicUtils.base64decode(encRandom);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encRandom)
                    || bEncRandomData == null || bEncRandomData.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            } else {
                return true;
            }
        }

    }

    /**
     * Blocking PIN change: confirms the stored key matches the server's and the local key exists,
     * checks the old PIN with the server, reads the scalar under the old tag, asks the server to
     * switch proofs, and re-encrypts the scalar under the new tag. The local read precedes the
     * switch so the old tag still applies; a failed final write, after the server call, throws
     * 0X00300000.
     */
    public boolean changePinSync(String appId, String packageName, String secretKey, String userName, String oldPin, String newPin) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(oldPin)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(newPin)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        //从本地获取密钥
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pKey)) {
            throw new SyncMobileShieldException("0X00310000");
        } else {
            SyncPostModelimpl postModelimpl = new SyncPostModelimpl(context, appId, secretKey);
            postModelimpl.setExtraParams(headers);
            InfoBaseDataBean info;
            try {
                info = postModelimpl.getInfo(userName, 256, "SM2");
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
            if (!pKey.equals(info.info.publicKey)) {
                throw new SyncMobileShieldException("0X00330000");
            } else {
                if (!BusinessLocalPublicUtils.localKeyExist(context, userName, "SM2", 256)) {
                    throw new SyncMobileShieldException("0X00320000");
                } else {
                    String keyTag = sm3Base64Concat(oldPin, userName);
                    SocketApi socketApi = new SocketApi(context);
                    socketApi.checkSm2Pin(appId, packageName, secretKey, userName, keyTag, BusinessLocalPublicUtils.getId(context, userName));
                    String keyTagWithId = makeKeyTag(oldPin, userName);
                    String encRandom = readRandomWithoutId(userName, keyTagWithId);
                    // An empty result means the old tag did not decrypt the record; otherwise only
                    // Base64 decodability is checked.
                    if (encRandom.isEmpty() || BusinessLocalPublicUtils.base64decode(encRandom) == null) {
                        throw new SyncMobileShieldException("0X00400000");
                    } else {
                        String keyTagSM2 = sm3Base64Concat(newPin, userName);
                        SocketApi socketApi2 = new SocketApi(context);
                        socketApi2.changeSm2Pin(appId, packageName, secretKey, userName, keyTag, keyTagSM2, BusinessLocalPublicUtils.getId(context, userName));
                        // With pin_process false both tags come from the device id, so the record
                        // is rewritten under the same tag.
                        String filter = makeKeyTag(newPin, userName);
                        boolean result = storeEncryptedRandom(userName, filter, encRandom, BusinessLocalPublicUtils.getId(context, userName));
                        if (!result) {
                            throw new SyncMobileShieldException("0X00300000");
                        } else {
                            return result;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true once verifySm2 returns without throwing; this method itself never returns
     * false.
     */
    public boolean serverVerifySync(String appId, String packageName, String secretKey, String userName, byte[] plainData, byte[] signature) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == signature || signature.length == 0
                || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String plainDataStr = BusinessLocalPublicUtils.base64encode(plainData);
        String signatureStr = BusinessLocalPublicUtils.base64encode(signature);
        SocketApi socketApi = new SocketApi(context);
        socketApi.verifySm2(appId, packageName, secretKey, userName, plainDataStr, signatureStr, BusinessLocalPublicUtils.getId(context, userName));
        return true;
    }

    /**
     * Blocking counterpart of verifySignature: true on a valid signature,
     * SyncMobileShieldException 0X00340000 otherwise, and 0X00320000 when no 64-byte key is
     * stored.
     */
    public boolean localVerifySync(String userName, byte[] plainData, byte[] signature) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0 || null == signature
                || signature.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (plainData.length != 32) {
            throw sneakyThrow(new Exception("wrong plaintext length: " + plainData.length));
        }

        if (signature.length != 64) {
            throw sneakyThrow(new Exception("wrong signature length: "
                    + "length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length."));
        }
        String pKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pKey = keyMap.get("PUBKEYSM2256");
        }

        byte[] pKeyData = BusinessLocalPublicUtils.base64decode(pKey);
        if (pKey == null || pKey.isEmpty() || pKeyData == null || pKeyData.length != 64) {
            throw new SyncMobileShieldException("0X00320000");
        } else {
            byte[] bX = new byte[32];
            byte[] bY = new byte[32];
            System.arraycopy(pKeyData, 0, bX, 0, 32);
            System.arraycopy(pKeyData, 32, bY, 0, 32);

            EccKeyHeader keyHeader = new EccKeyHeader();
            keyHeader.setVersion(256);
            keyHeader.setPublicX(bX);
            keyHeader.setPublicY(bY);

            boolean verifyRes = verifyLocal(plainData, keyHeader.toBytes(), signature);
            if (verifyRes) {
                return true;
            } else {
                throw new SyncMobileShieldException("0X00340000");
            }

        }

    }

    /**
     * Verifies encoded signed data locally: the verifier is built from the signature bytes, fed
     * plainData, and its verify result returned; no stored key or server is involved.
     */
    public boolean verifyPkcs7(byte[] plainData, byte[] signature) {
        if (null == plainData || plainData.length == 0
                || null == signature || signature.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        Sm2Verifier sm2Verifier = new Sm2Verifier(signature);
        sm2Verifier.update(plainData);
        boolean result = sm2Verifier.verify();
        return result;
    }

    /**
     * Blocking counterpart of decryptSM2 with the same client-first order and 97-byte minimum,
     * returning the plaintext bytes.
     */
    public byte[] decryptWithServer(String appId, String packageName, String secretKey, String userName, String pin, byte[] cipherData) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == cipherData || cipherData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        if (cipherData.length < 97) {
            throw sneakyThrow(new Exception("data with SM2decrypt can be 97 or longer"));
        }
        String keyTag = sm3Base64Concat(pin, userName);
        String keyTagWithId = makeKeyTag(pin, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
            throw new SyncMobileShieldException("0X00880000");
        } else {
            String encRandom = readRandomWithoutId(userName, keyTagWithId);
            if (encRandom.isEmpty()) {
                throw new SyncMobileShieldException("0X00310000");
            } else {
                byte[] standData = BusinessLocalPublicUtils.base64decode(encRandom);
                byte[] randomData = clientDecrypt(standData, cipherData);
                if (randomData == null || randomData.length == 0) {
                    throw new SyncMobileShieldException("0X00820000");
                } else {
                    String randomStr = BusinessLocalPublicUtils.base64encode(randomData);
                    SocketApi socketApi = new SocketApi(context);
                    String partCipher = socketApi.decryptSm2(appId, packageName, secretKey, userName, keyTag, randomStr, BusinessLocalPublicUtils.getId(context, userName)).Data.responseInfo.secondCipher;
                    if (partCipher == null || partCipher.isEmpty()) {
                        throw new SyncMobileShieldException("0X00830000");
                    } else {
                        byte[] coreServerCalData = BusinessLocalPublicUtils.base64decode(partCipher);
                        if (coreServerCalData == null || coreServerCalData.length == 0) {
                            throw new SyncMobileShieldException("0X00400000");
                        } else {
                            byte[] clearText = combineDecrypt(coreServerCalData, cipherData);
                            if (clearText == null || clearText.length == 0) {
                                throw new SyncMobileShieldException("0X00840000");
                            } else {
                                return clearText;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocking counterpart of encryptData, returning the raw x‖y‖C3‖C2 bytes instead of Base64.
     */
    public byte[] encryptWithKey(String userName, byte[] plainData) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || null == plainData || plainData.length == 0) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String pubKey = null;
        HashMap<String, String> keyMap = BusinessLocalPublicUtils.readPubKey(
                context,
                userName,
                "SM2",
                256);
        if (keyMap != null) {
            pubKey = keyMap.get("PUBKEYSM2256");
        }
        if (pubKey == null || pubKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        } else {
            byte[] pubKeyData = BusinessLocalPublicUtils.base64decode(pubKey);
            if (pubKeyData == null || pubKeyData.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            } else {
                EccPoint eccPointPub = null;

                try {
                    eccPointPub = new EccPoint(pubKeyData);
                } catch (Exception e) {
                }

                if (null == eccPointPub || eccPointPub.getX() == null || eccPointPub.getX().length == 0
                        || eccPointPub.getY() == null || eccPointPub.getY().length == 0) {
                    throw new SyncMobileShieldException("0X008c0000");
                } else {

                    EccKeyHeader eccHeader = new EccKeyHeader();
                    eccHeader.setVersion(256);
                    eccHeader.setPublicX(eccPointPub.getX());
                    eccHeader.setPublicY(eccPointPub.getY());

                    byte[] pubKeyHead = eccHeader.toBytes();
                    if (null == pubKeyHead || pubKeyHead.length == 0) {
                        throw new SyncMobileShieldException("0X008d0000");
                    } else {
                        byte[] plainResult = encrypt(eccHeader.toBytes(), plainData);
                        if (null == plainResult || plainResult.length == 0) {
                            throw new SyncMobileShieldException("0X00810000");
                        } else {
                            return plainResult;
                        }

                    }
                }
            }
        }
    }

    /**
     * Blocking key registration: a fresh key pair's public point is registered under tag, user
     * name, PIN proof and device id, and the server's returned public key p is stored with the new
     * private key as the local scalar, then returned. 0X00860000 covers key generation, 0X00200000
     * an empty p and 0X00300000 a failed local write.
     */
    public String generateKeySync(String appId, String packageName, String secretKey, String tag, String userName, String pin) throws SyncMobileShieldException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)) {
            throw sneakyThrow(new Exception("parameterIsEmptyOrNull"));
        }
        String p = null;
        byte[] keyPairData = businessRequestData();
        if (keyPairData == null || keyPairData.length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        } else {
            EccKeyPair eccKeyPair = null;

            try {
                eccKeyPair = new EccKeyPair(keyPairData);
            } catch (Exception e) {
            }

            if (eccKeyPair == null || eccKeyPair.getPrivateKey() == null || eccKeyPair.getPrivateKey().length == 0
                    || eccKeyPair.toEccPoint().toBytes() == null ||
                    eccKeyPair.toEccPoint().toBytes().length == 0) {

                throw new SyncMobileShieldException("0X00860000");
            } else {
                String priKeyStr = BusinessLocalPublicUtils.base64encode(eccKeyPair.getPrivateKey());
                String pubKeyStr = BusinessLocalPublicUtils.base64encode(eccKeyPair.toEccPoint().toBytes());

                String afterId = BusinessLocalPublicUtils.getId(context, userName);
                String keyTag = sm3Base64Concat(pin, userName);
                String keyTagWithId = makeKeyTag(pin, userName);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTagWithId)) {
                    throw new SyncMobileShieldException("0X00880000");
                } else {
                    SocketApi socketApi = new SocketApi(context);
                    p = socketApi.registerSm2(appId, packageName, secretKey, tag, userName, keyTag, pubKeyStr, afterId).Data.responseInfo.p;
                    if (p == null || p.isEmpty()) {
                        throw new SyncMobileShieldException("0X00200000");
                    } else {
                        // afterId is the device id appended to the stored scalar, so the record
                        // reads back only on this device.
                        boolean result = savePublicKeyAndRandom(userName, keyTagWithId, priKeyStr, afterId, p);
                        if (!result) {
                            throw new SyncMobileShieldException("0X00300000");
                        } else {
                            return p;
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocking co-signature of a 32-byte digest returning the Base64 raw r‖s: the digest and a
     * per-call public point go to the server, and its r, s2 and s3 are combined locally with the
     * stored scalar and the per-call private key.
     */
    public String sealDataSync(String appId, String packageName, String secretKey, String userName, String pin, byte[] para_hashVal) throws SyncMobileShieldException
    {
        String signature_base64 = "";

        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    ||(para_hashVal == null)
                    ||(para_hashVal.length == 0)
                )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (para_hashVal.length != 32) {
                throw new Exception("wrong plaintext length: " + para_hashVal.length);
            }

            String hashVal_b64 = BusinessLocalPublicUtils.base64encode(para_hashVal);

            EccKeyPair keyPair = null;
            byte[] keyPairBytes = businessRequestData();
            if (keyPairBytes == null || keyPairBytes.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            try{keyPair = new EccKeyPair(keyPairBytes); }catch (Exception e){}
            if (   (keyPair == null)
                    || (keyPair.toEccPoint().toBytes() == null)
                    || (keyPair.toEccPoint().toBytes().length == 0)
                    ||(keyPair.getPrivateKey() == null)
                    || (keyPair.getPrivateKey().length == 0))
            {
                throw new SyncMobileShieldException("0X00870000");
            }

            byte[] final_random = keyPair.getPrivateKey();
            String public_key = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());

            String alias = sm3Base64Concat(pin, userName);
            String exponent_enc = makeKeyTag(pin, userName);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                throw new SyncMobileShieldException("0X00880000");
            }

            SocketApi socketApi = new SocketApi(context);
            SocketResponseSM2Form socketResponseSM2Form = socketApi.signSm2(appId, packageName, secretKey, userName, hashVal_b64, alias, public_key, BusinessLocalPublicUtils.getId(context, userName));

            // Read after the server answers, under the local tag exponent_enc.
            String intermediateVal_R_b64 = readRandomWithoutId(userName, exponent_enc);
            byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(intermediateVal_R_b64);

            if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(intermediateVal_R_b64)
                    || (intermediateVal_R == null)
                    || (intermediateVal_R.length == 0) )
            {
                throw new SyncMobileShieldException("0X00310000");
            }

            SocketResponseSM2Data.ResponseInfo responseInfo = socketResponseSM2Form.Data.responseInfo;
            String para_r_b64 = responseInfo.r;
            String para_s2_b64 = responseInfo.s2;
            String para_s3_b64 = responseInfo.s3;

            if ( (para_r_b64   == null)
                    ||  (para_s2_b64 == null)
                    ||  (para_s3_b64 == null)
                    || (   para_r_b64  .isEmpty())
                    ||  ( para_s2_b64.isEmpty())
                    ||  (para_s3_b64 .isEmpty()) )
            {
                throw new SyncMobileShieldException("0X00210000");
            }

            byte[] para_r  = BusinessLocalPublicUtils.base64decode(para_r_b64);
            byte[] para_s2 = BusinessLocalPublicUtils.base64decode(para_s2_b64);
            byte[] para_s3 = BusinessLocalPublicUtils.base64decode(para_s3_b64);

            if ( (para_r == null) || (para_r.length == 0)
                    ||  (para_s2 == null) || (para_s2.length == 0)
                    ||  (para_s3 == null) || (para_s3.length == 0))
            {
                throw new SyncMobileShieldException("0X00400000");
            }

            // final_random is the per-call private key, not a stored value; intermediateVal_R is
            // the stored scalar.
            byte[] outSignature = combineSignature(intermediateVal_R,final_random,
                    para_r, para_s2, para_s3);
            if (outSignature == null || outSignature.length == 0)
            {
                throw new SyncMobileShieldException("0X00850000");
            }

            signature_base64 = BusinessLocalPublicUtils.base64encode(outSignature);

            return signature_base64;

        }catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Requests a certificate for the user with an exchange public key supplied by the caller; the
     * certificate string is the success result, and an empty one gives 0X00110000.
     */
    public void fetchCertificate(String appId, String packageName, String secretKey, String userName, String pin, String public_key_exchange, BaseListener result)
    {
        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(public_key_exchange)
                    ||(result == null)
                    )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }
            String alias = sm3Base64Concat(pin, userName);
            new SocketRequestSender(context).genSm2CertUserInfo(appId, packageName, secretKey, userName, alias, BusinessLocalPublicUtils.getId(context, userName), public_key_exchange, new SocketDataListener() {
                @Override
                public void onRawData(Object obj) {
                    String cert = ((SocketResponseSM2Form)obj).Data.responseInfo.cert;
                    if (cert != null && !cert.isEmpty()) {
                        sendBaseResult(100, cert);
                    } else {
                        sendBaseResult(101, "0X00110000");
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);
        }catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Revocation with a PIN proof, unlike logoutCert; success carries an empty string.
     */
    public void logoutCertSWCA(String appId, String packageName, String secretKey, String userName, String pin, final BaseListener result)
    {

        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    ||(result == null)
                    )
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String alias = sm3Base64Concat(pin, userName);

            new SocketRequestSender(context).revokeSm2CertSWCA(appId, packageName, secretKey, userName, alias, BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                @Override
                public void onRawData(Object obj) {
                                        sendBaseResult(100, "");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);

        }catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

   /**
    * Decrypts a DER envelope whose element 1 holds the SM2-encrypted symmetric key and whose
    * element 3, an octet string here, holds the encrypted content. The key is recovered by the
    * client-first two-party decryption and then decrypts the content, which must come out as 32
    * bytes, or as 33 with a leading zero.
    */
   public void decryptDigitalEnvelope(String appId, String packageName, String secretKey, String userName, String pin, byte[] digitalEnvelope, int keyNum, int algNum, byte[] iv, BaseListener result) throws IOException
    {
        try {
            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    ||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    ||(result == null)
                    ||(digitalEnvelope == null)
                    ||(digitalEnvelope.length == 0))
            {
                throw new Exception("parameterIsEmptyOrNull");
            }

            ASN1InputStream asn1Stream = new ASN1InputStream(digitalEnvelope);

            ASN1Sequence envelope = (ASN1Sequence)asn1Stream.readObject();

            ASN1Sequence recipients = (ASN1Sequence)envelope.getObjectAt(1);

            ASN1OctetString encryptedContent = (ASN1OctetString)envelope.getObjectAt(3);
            byte[] encryptedContent_byte = encryptedContent.getOctets();

            if ((encryptedContent_byte == null) ||(encryptedContent_byte.length == 0) ){
                throw new Exception("parse digital envelope error.");}

            ASN1Integer rx = (ASN1Integer)recipients.getObjectAt(0);
            ASN1Integer ry = (ASN1Integer)recipients.getObjectAt(1);
            DEROctetString hash = (DEROctetString)recipients.getObjectAt(2);
            DEROctetString c = (DEROctetString)recipients.getObjectAt(3);

            // Layout: x (32) | y (32) | hash (32) | cipher
            byte[] c_hash_x_y = new byte[ c.getOctets().length + 3*32];
            System.arraycopy(ByteUtils.toFixed32Bytes(rx.getValue()), 0, c_hash_x_y, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(ry.getValue()), 0, c_hash_x_y, 32, 32);
            System.arraycopy(hash.getOctets(), 0, c_hash_x_y, 64, 32);
            System.arraycopy(c.getOctets(), 0, c_hash_x_y, 96, c.getOctets().length);

            String alias = sm3Base64Concat(pin, userName);
            String exponent_enc = makeKeyTag(pin, userName);

            if (   BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                result.onError("0X00880000");
                return;
            }

            String random_base64 = readRandomWithoutId(userName, exponent_enc);
            if (random_base64.isEmpty()) {
                result.onError("0X00310000"); return;
            }

            byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(random_base64);
            byte[] intermediateVal_Z = clientDecrypt(intermediateVal_R, c_hash_x_y);

            if (intermediateVal_Z == null || intermediateVal_Z.length == 0)
            {
                result.onError("0X00820000");return;
            }

            String intermediateVal_Z_b64 = BusinessLocalPublicUtils.base64encode(intermediateVal_Z);
            new SocketRequestSender(context).decryptSm2Data(appId, packageName, secretKey, userName, alias, intermediateVal_Z_b64, BusinessLocalPublicUtils.getId(context, userName), new SocketDataListener() {
                @Override
                public void onRawData(Object obj) {
                    String encryptedData_b64 = ((SocketResponseSM2Form) obj).Data.responseInfo.secondCipher;

                    if (encryptedData_b64 == null || encryptedData_b64.isEmpty()) {
                        sendBaseResult(101, "0X00830000");
                        return;
                    }

                    byte[] server_part = BusinessLocalPublicUtils.base64decode(encryptedData_b64);
                    if ((server_part == null) || (server_part.length == 0)) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }

                    byte[] sym_key = combineDecrypt(server_part, c_hash_x_y);

                    if (sym_key == null || sym_key.length == 0) {
                        sendBaseResult(101, "0X00840000");
                        return;

                    }

                    byte[] plain_text = null;

                    // algNum 48/49 selects the ECB or CBC calls and keyNum 64/65 the AES or SM4
                    // calls, both checked only after the server round trip.
                    if ((algNum != 48 && algNum != 49)) {
                        sendBaseResult(101, "0X00a30000");
                        return;
                    }

                    if ((keyNum != 64 && keyNum != 65)) {
                        sendBaseResult(101, "0X00a20000");
                        return;
                    }

                    if (keyNum == 64) {
                        if (algNum == 48) {
                            try {
                                plain_text = CryptoUtils.aesEcbDecrypt(encryptedContent_byte, sym_key, 32);
                            } catch (Exception ignored) {
                            }
                        }
                        if (algNum == 49) {
                            try {
                                plain_text = CryptoUtils.aesCbcDecrypt(encryptedContent_byte, sym_key, iv, 32);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (keyNum == 65) {
                        if (algNum == 48) {
                            try {
                                plain_text = CryptoUtils.sm4EcbDecrypt(encryptedContent_byte, sym_key);
                            } catch (Exception ignored) {
                            }
                        }
                        if (algNum == 49) {
                            try {
                                plain_text = CryptoUtils.sm4CbcDecrypt(encryptedContent_byte, sym_key, iv);
                            } catch (Exception ignored) {
                            }
                        }
                    }


                    if ((plain_text == null) || (plain_text.length == 0)) {
                        sendBaseResult(101, "0X00a10000");
                        return;
                    }

                    if (plain_text.length == 32) {
                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(plain_text));
                        return;
                    }

                    // A 33-byte result with a zero first byte is trimmed to 32, so 00 A1 … becomes
                    // A1 …; any other length gives 0X00B10000.
                    if (plain_text.length == 33 && plain_text[0] == 0) {
                        byte[] strip_plain_text = new byte[plain_text.length - 1];
                        System.arraycopy(plain_text, 1, strip_plain_text, 0, plain_text.length - 1);
                        sendBaseResult(100, BusinessLocalPublicUtils.base64encode(strip_plain_text));
                        return;
                    }

                    sendBaseResult(101, "0X00B10000");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                    sendBaseResult(101, socketResponseData.result);
                }
            });
            setBaseListener(result);

        }catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Co-signs a message as signed data under the given certificate. The digest sent to the server
     * is computed by BusinessModelSM2impl.SM3DataWithPublicKey from the certificate's raw public
     * key and the message, and the combined signature is DER-encoded and wrapped by the verifier.
     */
    public void signPkcs7Data(String appId, String packageName, String secretKey, String userName, String pin, byte[] message, String cErt, String hashAlg, BaseListener result) throws IOException {
        byte[] para_signature_data = null;

        try {
            if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) ||
                    (result == null) || (message == null) ||
                    (message.length == 0) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(cErt) ||
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg))
                throw new Exception("parameterIsEmptyOrNull");


            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            X509Certificate[] publicKeyList = new X509Certificate[1];
            SmCertificate smcert = SmCertificate.getInstance(BusinessLocalPublicUtils.base64decode(cErt));
            publicKeyList[0] = smcert;

            byte[] final_random = businessRequestData();
            if (final_random == null || final_random.length == 0)
                result.onError("0X00870000");
            else {
                EccKeyPair keyPair = null;
                try{keyPair = new EccKeyPair(final_random); }catch (Exception e){}
                if (   (keyPair == null)
                        || (keyPair.toEccPoint().toBytes() == null)
                        || (keyPair.toEccPoint().toBytes().length == 0)
                        ||(keyPair.getPrivateKey() == null)
                        || (keyPair.getPrivateKey().length == 0))
                    result.onError("0X00870000");
                else{
                    final byte[] final_random_to_be_in_PKCS7 = keyPair.getPrivateKey();
                    final String public_key = BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());
                    Sm2Verifier verifier = null;
                    try {

                        // The verifier is built over the one-certificate chain and fed the
                        // message; afterwards it is used only to wrap the finished signature.
                        verifier = new Sm2Verifier(null, publicKeyList, null, hashAlg, new Date(), false);

                        verifier.update(message);
                        // The certificate's key is cast to Sm2PublicKey; a failed cast or hash is
                        // swallowed and ends in 0X008a0000.
                        Sm2PublicKey publicKey_ = (Sm2PublicKey)smcert.getPublicKey();
                        byte[] xy = publicKey_.toRawBytes();

                        BusinessModelSM2impl businessModelSM2 = new BusinessModelSM2impl(context, appId, secretKey);
                        para_signature_data = businessModelSM2.SM3DataWithPublicKey(xy, message);

                    }catch (Exception ignored){}
                    if ((verifier != null) && (para_signature_data != null)&&(para_signature_data.length!=0)) {

                        String alias = sm3Base64Concat(pin, userName);
                        final String exponent_enc = makeKeyTag(pin, userName);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(alias)
                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(exponent_enc)) {
                            result.onError("0X00880000");
                            return;
                        }

                        final Sm2Verifier signer = verifier;
                        final SocketRequestSender srs = new SocketRequestSender(context);
                        SocketDataListener sigr = new SocketDataListener() {
                            @Override
                            public void onRawData(Object obj) {

                                String intermediateVal_R_b64 = readRandomWithoutId(userName, exponent_enc);
                                byte[] intermediateVal_R = BusinessLocalPublicUtils.base64decode(intermediateVal_R_b64);

                                if ( BusinessLocalPublicUtils.parameterIsEmptyOrNull(intermediateVal_R_b64)
                                        || (intermediateVal_R == null)
                                        || (intermediateVal_R.length == 0) ) {
                                    sendBaseResult(101, "0X00310000");return;}

                                SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) obj).Data.responseInfo;
                                String para_r_b64 = responseInfo.r;
                                String para_s2_b64 = responseInfo.s2;
                                String para_s3_b64 = responseInfo.s3;

                                if ( (para_r_b64   == null)
                                        ||  (para_s2_b64 == null)
                                        ||  (para_s3_b64 == null)
                                        || (   para_r_b64  .isEmpty())
                                        ||  ( para_s2_b64.isEmpty())
                                        ||  (para_s3_b64 .isEmpty()) )
                                {sendBaseResult(101, "0X00210000"); return;}

                                byte[] para_r  = BusinessLocalPublicUtils.base64decode(para_r_b64);
                                byte[] para_s2 = BusinessLocalPublicUtils.base64decode(para_s2_b64);
                                byte[] para_s3 = BusinessLocalPublicUtils.base64decode(para_s3_b64);

                                if ( (para_r == null) || (para_r.length == 0)
                                        ||  (para_s2 == null) || (para_s2.length == 0)
                                        ||  (para_s3 == null) || (para_s3.length == 0))
                                {sendBaseResult(101, "0X00400000"); return;}

                                byte[] signature_data = new byte[0];

                                byte[] final_signature_data = combineSignature(intermediateVal_R, final_random_to_be_in_PKCS7,
                                        para_r, para_s2, para_s3);
                                if (final_signature_data == null || final_signature_data.length == 0)
                                {sendBaseResult(101, "0X00850000"); return;}

                                try {
                                    Sm2SignatureStructure r_s = Sm2SignatureStructure.fromRaw(final_signature_data);
                                    // DER form from toDer goes into buildSignedData; an exception
                                    // in either step reports 0X008b0000.
                                    signature_data = r_s.toDer();

                                    signature_data = signer.buildSignedData(signature_data);

                                } catch (Exception e) {
                                    sendBaseResult(101, "0X008b0000");
                                    return;
                                }

                                if (signature_data == null || signature_data.length == 0)
                                {sendBaseResult(101, "0X008b0000"); return;}

                                sendBaseResult(100, BusinessLocalPublicUtils.base64encode(signature_data));

                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData socketResponseData) {
                                sendBaseResult(101, socketResponseData.result);
                            }
                        };


                    String para_hashVal = BusinessLocalPublicUtils.base64encode(para_signature_data);
                    SocketRequestSender request = srs;
                    // The listener is built first and the request sent after it; setBaseListener
                    // follows the send.
                    request.signSm2(appId, packageName, secretKey, userName, para_hashVal, alias, public_key, BusinessLocalPublicUtils.getId(context, userName), (Object) sigr);


                    setBaseListener(result);
                    }else   result.onError("0X008a0000");
                }

            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Computes only the client's share of an envelope decryption: d1·C1 is sent with the whole SM2
     * ciphertext, and a parsed response is success with an empty string, so no plaintext reaches
     * the caller. The user-name prefix selects the same two layouts as decryptEnvelope.
     */
    public void decryptEncEnvelope(String appId, String packageName, String secretKey, String userName,
                                String pin, byte[] digitEnv, BaseListener listener)
            throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null
                    || digitEnv == null || digitEnv.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String tempString = stripUsernameSuffix(userName);
            if (tempString.equals("10001")) {
                ASN1Sequence seqMain = (ASN1Sequence) new ASN1InputStream(digitEnv).readObject();
                ASN1Sequence seqIntru = (ASN1Sequence) seqMain.getObjectAt(1);
                byte[] cKey = ((DERBitString) seqMain.getObjectAt(3)).getBytes();

                if (null != cKey && cKey.length != 0) {
                    ASN1Integer x = (ASN1Integer) seqIntru.getObjectAt(0);
                    ASN1Integer y = (ASN1Integer) seqIntru.getObjectAt(1);
                    ASN1OctetString t = (DEROctetString) seqIntru.getObjectAt(2);
                    ASN1OctetString c = (DEROctetString) seqIntru.getObjectAt(3);

                    byte[] parseEnv = new byte[96 + c.getOctets().length];
                    System.arraycopy(ByteUtils.toFixed32Bytes(x.getValue()), 0, parseEnv, 0, 32);
                    System.arraycopy(ByteUtils.toFixed32Bytes(y.getValue()), 0, parseEnv, 32, 32);
                    System.arraycopy(t.getOctets(), 0, parseEnv, 64, 32);
                    System.arraycopy(c.getOctets(), 0, parseEnv, 96, c.getOctets().length);

                    String preFix = sm3Base64Concat(pin, userName);
                    String keyTag = makeKeyTag(pin, userName);
                    // Defaults to 0X00310000 and is overwritten as each stage decides; every
                    // failure before the request ends in one listener.onError.
                    String errorCode = "0X00310000";

                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                        errorCode = "0X00880000";
                    } else {
                        String resultRandom = readRandomWithoutId(userName, keyTag);
                        if (!resultRandom.isEmpty()) {
                            byte[] decrypeked = clientDecrypt(BusinessLocalPublicUtils.base64decode(resultRandom), parseEnv);
                            if (decrypeked != null && decrypeked.length != 0) {
                                tempString = BusinessLocalPublicUtils.base64encode(decrypeked);
                                new SocketRequestSender(context).decryptSm2Env(appId, packageName,
                                        secretKey, userName,
                                        preFix,
                                        tempString
                                        , BusinessLocalPublicUtils.base64encode(parseEnv),
                                        BusinessLocalPublicUtils.getId(context, userName),
                                        new SocketDataListener() {
                                            @Override
                                            public void onRawData(Object object) {
                                                sendBaseResult(100, "");
                                            }

                                            @Override
                                            public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                                sendBaseResult(101, data.result);
                                            }
                                        }
                                );
                                setBaseListener(listener);
                                return;
                            }
                            errorCode = "0X00820000";
                        } else {
                            errorCode = "0X00310000";
                        }
                    }

                    listener.onError(errorCode);
                } else {
                    throw new Exception("parse digital envelope error.");
                }
            } else if (tempString.equals("10002")) {
                if (digitEnv.length > 4) {

                    // The first 4 bytes hold the little-endian length of the key block that follows
                    int seekLen = BusinessLocalPublicUtils.byteArrayToInt_LE(Arrays.copyOf(digitEnv, 4));
                    // Same length rules as the 10002 branch of decryptEnvelope; the client partial
                    // and the request use only the ciphertext that follows the key blob.
                    if (seekLen > 0 && seekLen < digitEnv.length - 4 - 96 && (digitEnv.length - seekLen - 4 - 96) % 16 == 0 && seekLen % 16 == 0) {
                        byte[] seekKey = new byte[seekLen];
                        System.arraycopy(digitEnv, 4, seekKey, 0, seekKey.length);
                        byte[] cipherKey = new byte[digitEnv.length - 4 - seekLen];
                        System.arraycopy(digitEnv, 4 + seekLen, cipherKey, 0, cipherKey.length);
                        String preFix = sm3Base64Concat(pin, userName);
                        String keytag = makeKeyTag(pin, userName);
                        String errorCode = "0X00310000";

                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keytag)) {
                            errorCode = "0X00880000";
                        } else {
                            String resultRandom = readRandomWithoutId(userName, keytag);
                            if (!resultRandom.isEmpty()) {
                                byte[] decrypted = clientDecrypt(BusinessLocalPublicUtils.base64decode(resultRandom), cipherKey);
                                if (decrypted != null && decrypted.length != 0) {
                                    tempString = BusinessLocalPublicUtils.base64encode(decrypted);
                                    new SocketRequestSender(context).decryptSm2Env(appId, packageName,
                                            secretKey, userName,
                                            preFix,
                                            tempString
                                            , BusinessLocalPublicUtils.base64encode(cipherKey),
                                            BusinessLocalPublicUtils.getId(context, userName),
                                            new SocketDataListener() {
                                                @Override
                                                public void onRawData(Object object) {

                                                    sendBaseResult(100, "");
                                                }

                                                @Override
                                                public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                                    sendBaseResult(101, data.result);
                                                }
                                            }
                                    );
                                    setBaseListener(listener);
                                    return;
                                }
                                errorCode = "0X00820000";
                            } else {
                                errorCode = "0X00310000";
                            }
                        }

                        listener.onError(errorCode);

                    } else {
                        throw new Exception("parameter error.");
                    }

                } else {
                    throw new Exception("parameter error.");
                }

            } else {
                throw new Exception("unknown CA error.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 保存签名证书
     *
     * @param uid  用户账户
     * @param cert 签名证书
     */
    public void saveSignCert(String uid, String cert, BaseListener listener) {
        // Stores the certificate string locally for uid; the listener hears success or 0X00300000
        // directly, on the calling thread.
        boolean saveCertResult = BusinessLocalPublicUtils.saveSignCert(context, uid, cert, "SM2", 256);
        if (saveCertResult) {
            listener.onSuccess("");
        } else {
            listener.onError("0X00300000");
        }
    }

    /**
     * 读取签名证书
     *
     * @param uid 用户账户
     */
    public void readSignCert(String uid, BaseListener listener) {
        // Reads the certificate saveSignCert stored, from entry "SignCertSM2256"; a missing map or
        // an empty value gives 0X00310000.
        HashMap<String, String> readResult = BusinessLocalPublicUtils.readSignCert(context, uid, "SM2", 256);
        String certStr = "";
        if (null != readResult) {
            certStr = readResult.get("SignCertSM2256");
            if (!certStr.isEmpty()) {
                listener.onSuccess(certStr);
            } else {
                listener.onError("0X00310000");
            }
        } else {
            listener.onError("0X00310000");
        }
    }

    /**
     * Registers a fresh key pair together with signText and requests a certificate in one request;
     * the server's p is stored with the new private key as in generateKey and returned as the
     * success result.
     */
    public void genKeyAndCert(final String appId, final String packageName, final String secretKey, final String userName,
                            final String pin, String signText, BaseListener listener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(signText)
                    || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            byte[] signkey = registerClient();
            // Default for an empty or unparsable key pair; replaced only when the tags come out
            // empty.
            String errorCode = "0X00860000";

            if (!(null == signkey || signkey.length == 0)) {
                EccKeyPair sm2Key = null;
                try {
                    sm2Key = new EccKeyPair(signkey);
                } catch (Exception ex) {
                }
                if (null != sm2Key && !(sm2Key.getPrivateKey() == null || sm2Key.getPrivateKey().length == 0)) {
                    if (!(sm2Key.toEccPoint().toBytes() == null || sm2Key.toEccPoint().toBytes().length == 0)) {
                        final String privateKey = BusinessLocalPublicUtils.base64encode(sm2Key.getPrivateKey());
                        final String regCode = BusinessLocalPublicUtils.base64encode(sm2Key.toEccPoint().toBytes());
                        final String uid = BusinessLocalPublicUtils.getId(context, userName);
                        final String preFix = sm3Base64Concat(pin, userName);
                        final String keyTag = makeKeyTag(pin, userName);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                            errorCode = "0X00880000";
                        } else {

                            new SocketRequestSender(context).registSm2CertUserInfo(appId, packageName, secretKey,
                                    userName, preFix, uid, signText,
                                    regCode, new SocketDataListener() {
                                        @Override
                                        public void onRawData(Object object) {
                                            SocketResponseSM2Form signResult = (SocketResponseSM2Form) object;
                                            String signDataStr = signResult.Data.responseInfo.p;
                                            if (signDataStr != null && !signDataStr.isEmpty()) {
                                                if (savePublicKeyAndRandom(userName, keyTag, privateKey, uid, signDataStr)) {
                                                    sendBaseResult(100, signDataStr);
                                                } else {
                                                    sendBaseResult(101, "0X00300000");
                                                }
                                            } else {
                                                sendBaseResult(101, "0X00200000");
                                            }
                                        }

                                        @Override
                                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                            sendBaseResult(101, data.result);
                                        }
                                    });
                            setBaseListener(listener);
                            return;
                        }
                    }
                }
            }
            listener.onError(errorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 更新SM2签名证书
     *
     * @param signCert       签名证书
     * @param listener       异步回调结果
     */
    public void updateCert(final String appId, final String packageName, final String secretKey,
                              final String userName, final String signCert,
                              BaseListener listener) {
        // Sends a new signing certificate string for the user; signCert is not checked, and
        // success carries an empty string.
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            new SocketRequestSender(context).updateSm2Cert(appId, packageName, secretKey,
                    userName, BusinessLocalPublicUtils.getId(context, userName),
                    signCert, new SocketDataListener() {
                        @Override
                        public void onRawData(Object object) {
                            sendBaseResult(100, "");
                        }

                        @Override
                        public void onSocketData(SocketResponseForm.SocketResponseData data) {
                            sendBaseResult(101, data.result);
                        }
                    });

            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Client-first two-party decryption of the DER envelope's symmetric key, after which that key
     * decrypts the element-3 bit string. The result is reported as a 32-byte key taken directly,
     * from a 33-byte value with a leading zero, or from a DER structure longer than 140 bytes.
     */
    public void decryptAndForward(String appId, String packageName, String secretKey, String userName,
                                  String pin, byte[] digitEnv, int mac, int padding, byte[] vector, BaseListener listener)
            throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                    || listener == null
                    || digitEnv == null || digitEnv.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            ASN1Sequence seqMain = (ASN1Sequence) new ASN1InputStream(digitEnv).readObject();
            ASN1Sequence seqIntru = (ASN1Sequence) seqMain.getObjectAt(1);
            final byte[] sessionAESkey = ((DERBitString) seqMain.getObjectAt(3)).getBytes();

            if (null == sessionAESkey || sessionAESkey.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            ASN1Integer x = (ASN1Integer) seqIntru.getObjectAt(0);
            ASN1Integer y = (ASN1Integer) seqIntru.getObjectAt(1);
            ASN1OctetString t = (DEROctetString) seqIntru.getObjectAt(2);
            ASN1OctetString c = (DEROctetString) seqIntru.getObjectAt(3);

            final byte[] keyEnv = new byte[96 + c.getOctets().length];
            System.arraycopy(ByteUtils.toFixed32Bytes(x.getValue()), 0, keyEnv, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(y.getValue()), 0, keyEnv, 32, 32);
            System.arraycopy(t.getOctets(), 0, keyEnv, 64, 32);
            System.arraycopy(c.getOctets(), 0, keyEnv, 96, c.getOctets().length);

            String preFix = sm3Base64Concat(pin, userName);
            String keyTag = makeKeyTag(pin, userName);
            // Starts equal to the empty-tag code, so only the stored-scalar failure changes it
            // before the final onError.
            String errorCode = "0X00880000";
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(preFix) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                errorCode = "0X00880000";
            } else {
                String tempString = readRandomWithoutId(userName, keyTag);

                if (tempString.isEmpty()) {
                    errorCode = "0X00310000";
                } else {
                    byte[] decryptedByteArray = clientDecrypt(BusinessLocalPublicUtils.base64decode(tempString), keyEnv);
                    if (decryptedByteArray != null && decryptedByteArray.length != 0) {
                        tempString = BusinessLocalPublicUtils.base64encode(decryptedByteArray);
                        new SocketRequestSender(context).decryptSm2Data(appId, packageName, secretKey,
                                userName, preFix,
                                tempString,
                                BusinessLocalPublicUtils.getId(context, userName),
                                new SocketDataListener() {
                                    @Override
                                    public void onRawData(Object object) {
                                        byte[] forwardDecryp = null;
                                        byte[] resultDec = null;
                                        SocketResponseSM2Form responseEntity = (SocketResponseSM2Form) object;
                                        String SecondEnv = responseEntity.Data.responseInfo.secondCipher;

                                        if (SecondEnv != null && !SecondEnv.isEmpty()) {
                                            forwardDecryp = BusinessLocalPublicUtils.base64decode(SecondEnv);

                                            if (forwardDecryp != null && forwardDecryp.length != 0) {
                                                byte[] decrypted = RequestMethodSM2.this.combineDecrypt(forwardDecryp, keyEnv);

                                                if (decrypted != null && decrypted.length != 0) {
                                                    // Checked only after the server round trip: padding
                                                    // 0x30/0x31 chooses the ECB or CBC calls with
                                                    // vector, mac 0x40/0x41 the AES or SM4 calls.
                                                    if (padding != 0x30 && padding != 0x31) {
                                                        // Invalid padding parameter.
                                                        sendBaseResult(101, "0X00a30000");
                                                        return;
                                                    }
                                                    if (mac != 0x40 && mac != 0x41) {
                                                        // Invalid MAC parameter.
                                                        sendBaseResult(101, "0X00a20000");
                                                        return;
                                                    }
                                                    if (mac == 0x40) {
                                                        if (padding == 0x30) {
                                                            try {
                                                                resultDec = CryptoUtils.aesEcbDecrypt(sessionAESkey, decrypted, 32);
                                                            } catch (Exception ex) {

                                                            }
                                                        }
                                                        if (padding == 0x31) {
                                                            try {
                                                                resultDec = CryptoUtils.aesCbcDecrypt(sessionAESkey, decrypted, vector, 32);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }
                                                    if (mac == 0x41) {
                                                        if (padding == 0x30) {
                                                            try {
                                                                resultDec = CryptoUtils.sm4EcbDecrypt(sessionAESkey, decrypted);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        if (padding == 0x31) {
                                                            try {
                                                                resultDec = CryptoUtils.sm4CbcDecrypt(sessionAESkey, decrypted, vector);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    sendBaseResult(101, "0X00840000");
                                                    return;
                                                }

                                                if (resultDec != null && resultDec.length != 0) {

                                                    if (resultDec.length == 32) {
                                                        sendBaseResult(100,
                                                                BusinessLocalPublicUtils.base64encode(resultDec));
                                                        return;
                                                    }

                                                    // A value of 34 to 140 bytes, or 33 bytes without a
                                                    // leading zero, matches none of the three forms and
                                                    // falls through to 0X00B10000.
                                                    if (resultDec.length == 33 && resultDec[0] == 0x00) { // Remove any leading 00 byte

                                                        byte[] fixesResultDec = new byte[32];
                                                        System.arraycopy(resultDec, 1, fixesResultDec, 0, 32);
                                                        sendBaseResult(100,
                                                                BusinessLocalPublicUtils.base64encode(fixesResultDec));
                                                        return;
                                                    }

                                                    // Longer results are DER-wrapped: take the integer from the nested sequence
                                                    if (resultDec.length > 140) {
                                                        byte[] privateKeyDer = null;
                                                        byte[] encPrivateKey = null;
                                                        ASN1Sequence tempSeqResultDec = null;

                                                        try {
                                                            // Element 2 of the outer sequence is an octet string
                                                            // holding another sequence whose element 1 is the
                                                            // integer key; a parse error leaves the sequence
                                                            // null.
                                                            privateKeyDer = ((DEROctetString) ((ASN1Sequence) new ASN1InputStream(resultDec).readObject()).getObjectAt(2)).getOctets();
                                                            tempSeqResultDec = (ASN1Sequence) new ASN1InputStream(privateKeyDer).readObject();
                                                        } catch (Exception ex) {
                                                        }

                                                        if (tempSeqResultDec != null) {
                                                            try {
                                                                encPrivateKey = ((ASN1Integer) tempSeqResultDec.getObjectAt(1)).getValue().toByteArray();
                                                            } catch (Exception ex) {

                                                            }
                                                            if (encPrivateKey != null && encPrivateKey.length == 32) {
                                                                sendBaseResult(100,
                                                                        BusinessLocalPublicUtils.base64encode(encPrivateKey));
                                                                return;

                                                            }

                                                            // Same sign-byte trimming as for the direct 33-byte
                                                            // result.
                                                            if (encPrivateKey != null && encPrivateKey.length == 33 && encPrivateKey[0] == 0x00) {
                                                                byte[] fixesResultDec = new byte[32];
                                                                System.arraycopy(encPrivateKey, 1, fixesResultDec, 0, 32);
                                                                sendBaseResult(100,
                                                                        BusinessLocalPublicUtils.base64encode(fixesResultDec));
                                                                return;
                                                            }

                                                        }
                                                    }

                                                    sendBaseResult(101, "0X00B10000");
                                                    return;
                                                } else {
                                                    sendBaseResult(101, "0X00a10000");
                                                    return;
                                                }
                                            } else {
                                                sendBaseResult(101, "0X00400000");
                                            }
                                        } else {
                                            sendBaseResult(101, "0X00830000");
                                        }
                                    }

                                    @Override
                                    public void onSocketData(SocketResponseForm.SocketResponseData data) {
                                        sendBaseResult(101, data.result);
                                    }
                                });
                        setBaseListener(listener);
                        return;
                    } else {
                        listener.onError("0X00820000");
                        return;
                    }
                }
            }
            listener.onError(errorCode);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Two-party decryption with the server acting first: only C1 goes to the server with the PIN
     * proof, the returned point is multiplied by the stored scalar through stepDecrypt, and
     * combineDecrypt finishes against the full input. The local tag and scalar are read inside the
     * callback, after the server has answered.
     */
    public void decrypt(String appId,String packageName,String secretKey,String userId,String pin,byte[] in,
            final BaseListener listener)
        {
            try{
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||listener==null||in==null||in.length==0){
                    throw new Exception("parameterIsEmptyOrNull");
                }
                if(in.length<97){
                    throw new Exception("data with SM2decrypt can be 97 or longer");
                }

                final String finalPin=pin;
                final String finalUserId=userId;

                String hash = sm3Base64Concat(pin, userId);
                if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)){
                    listener.onError("0X00880000");
                    return;
                }
                // Arrays.copyOf(in, 64) takes exactly C1; in has at least 97 bytes, so no zero
                // padding occurs.
                byte[] beforeDecrypt=Arrays.copyOf(in,64);
                byte[] afterCombine=in;

                final byte[] finalCombine=afterCombine;

                final String flag = BusinessLocalPublicUtils.base64encode(beforeDecrypt);

                SocketRequestSender sender=new SocketRequestSender(context);
                sender.decryptSm2Server(appId,packageName,secretKey,userId,hash, flag,
                        BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
                    @Override
                    public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                        sendBaseResult(101,errorExt.result);
                        return;
                    }

                    @Override
                    public void onRawData(Object data) {
                        String skvfirst = ((SocketResponseSM2Form) data).Data.responseInfo.firstCipher;
                        if(skvfirst==null||skvfirst.isEmpty()){
                            sendBaseResult(101,"0X00830000");
                            return;
                        }
                        byte[] firstData = BusinessLocalPublicUtils.base64decode(skvfirst);
                        if(firstData==null||firstData.length==0){
                            sendBaseResult(101,"0X00400000");
                            return;
                        }
                        String finalKeyTag=makeKeyTag(finalPin,finalUserId);
                        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(finalKeyTag)){
                            sendBaseResult(101,"0X00880000");
                            return;
                        }

                        /*get random with other data*/
                        String keyskv = readRandomWithoutId(finalUserId,finalKeyTag);
                        if(keyskv.isEmpty()){
                            sendBaseResult(101,"0X00310000");
                            return;
                        }
                        byte[] key=BusinessLocalPublicUtils.base64decode(keyskv);

                        /*step deceypt */
                        byte[] decrypt = stepDecrypt(key,firstData);

                        // The step result must be a full 64-byte point; anything else is
                        // 0X00820000.
                        if(decrypt==null||decrypt.length!=64){
                            sendBaseResult(101,"0X00820000");
                            return ;
                        }
                        byte[] finalDecrypt = decrypt;

                        byte[] okkcombine = combineDecrypt(finalDecrypt,finalCombine);
                        if(okkcombine==null||okkcombine.length==0){
                            sendBaseResult(101,"0X00840000");
                            return;
                        }
                        byte[] finalOkkcombine = okkcombine;
                        sendBaseResult(100,BusinessLocalPublicUtils.base64encode(finalOkkcombine));
                    }
                });
                setBaseListener(listener);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }


    /**
     * Asynchronous counterpart of generateKeySync: registration with reserved as the tag, then
     * storage of the server's p with the new private key under the local tag; p is the success
     * result.
     */
    public void generateKey(String appId, String packageName, String secretKey, String reserved, String userId,String pin,BaseListener listener)
    {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)||listener==null){
                throw new Exception("parameterIsEmptyOrNull");
            }

            byte[] random_ecc = businessRequestData();
            if(random_ecc==null||random_ecc.length==0){
                listener.onError("0X00860000");
                return;
            }
            EccKeyPair keyPair=null;
            try {
                keyPair = new EccKeyPair(random_ecc);
            }catch (Exception ignored) {}
            if(keyPair == null||keyPair.getPrivateKey()==null||keyPair.getPrivateKey().length==0||
                    keyPair.toEccPoint().toBytes()==null||keyPair.toEccPoint().toBytes().length==0){
                listener.onError("0X00860000");
                return;
            }

            final String priam=BusinessLocalPublicUtils.base64encode(keyPair.getPrivateKey());
            final String users_publicK= BusinessLocalPublicUtils.base64encode(keyPair.toEccPoint().toBytes());

            String flag= BusinessLocalPublicUtils.getId(context,userId);
            String hash = sm3Base64Concat(pin,userId);
            final String keyTag=makeKeyTag(pin,userId);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }
            /*send sm2 save to server*/
            SocketRequestSender sender=new SocketRequestSender(context);
            sender.registSm2(appId, packageName, secretKey, reserved, userId, hash, users_publicK,
                    flag,(Object) new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                    sendBaseResult(101,errorExt.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    String payload=((SocketResponseSM2Form) data).Data.responseInfo.p;
                    if((payload==null||payload.isEmpty())){
                        sendBaseResult(101,"0X00200000");
                        return ;
                    }
                    // flag is the device id appended after the stored scalar.
                    if(savePublicKeyAndRandom(userId,keyTag,priam,flag,payload)){
                        sendBaseResult(100,payload);
                    }else{
                        sendBaseResult(101,"0X00300000");
                    }
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Asynchronous PIN check: the server checks the proof, then the callback requires the local
     * scalar to decrypt under the PIN-derived tag; success is an empty string.
     */
    public void checkPin(String appId,String packageName,String secretKey,String userId,String pin,
        final BaseListener listener)
    {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin)||listener==null){
                throw new Exception("parameterIsEmptyOrNull");
            }
            String hash = sm3Base64Concat(pin, userId);
            final String keyTag=makeKeyTag(pin,userId);
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }
            SocketRequestSender sender=new SocketRequestSender(context);
            sender.checkSm2Pin(appId,packageName,secretKey,userId,hash, BusinessLocalPublicUtils.getId(context,userId), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData errorExt) {
                    sendBaseResult(101,errorExt.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    /*get random with other data*/
                    String keyskv = readRandomWithoutId(userId,keyTag);
                    byte[] key=BusinessLocalPublicUtils.base64decode(keyskv);
                    if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyskv)||key==null||key.length==0){
                        sendBaseResult(101,"0X00310000");
                        return;
                    }
                    sendBaseResult(100,"");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Server-first decryption of a DER envelope's symmetric key, as in decrypt, then unwrapping of
     * the element-3 bit string with suite 0x40/0x41 and mode 0x30/0x31. The unwrapped key is
     * accepted in the same three forms as decryptAndForward; the PIN proof is not checked for
     * emptiness before sending.
     */
    public void decryptGBEnvelopeClient2(String appId, String packageName, String secretKey, String userId, String pin,
            byte[] envelope, int suite, int mode, byte[] param, final BaseListener listener) throws IOException {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||listener==null||envelope ==null||envelope.length==0){
                throw new Exception("parameterIsEmptyOrNull");
            }
            final String finalUserId=userId;
            ASN1Sequence envelopeSequence = (ASN1Sequence) new ASN1InputStream(envelope).readObject();
            ASN1Sequence recipient = (ASN1Sequence) envelopeSequence.getObjectAt(1);
            DERBitString encryptedContent = (DERBitString) envelopeSequence.getObjectAt(3);
            byte[] encrypt = encryptedContent.getBytes();
            if(encrypt==null||encrypt.length==0){
                throw new Exception("parse digital envelope error.");
            }
            ASN1Integer x = (ASN1Integer) recipient.getObjectAt(0);
            ASN1Integer y = (ASN1Integer) recipient.getObjectAt(1);
            ASN1OctetString c3 = (DEROctetString) recipient.getObjectAt(2);
            ASN1OctetString c2 = (DEROctetString) recipient.getObjectAt(3);

            // x, y, C3 and C2 laid out back to back as the cipher input
            byte[] in = new byte[c2.getOctets().length + 96];
            System.arraycopy(ByteUtils.toFixed32Bytes(x.getValue()), 0, in, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(y.getValue()), 0, in, 32, 32);
            System.arraycopy(c3.getOctets(), 0, in, 64, 32);
            System.arraycopy(c2.getOctets(), 0, in, 96, c2.getOctets().length);

            final byte[] fin = in;
            // Only C1 goes to the server; fin keeps the whole ciphertext for combineDecrypt.
            final byte[] beforeDecrypt = Arrays.copyOf(in, 64);

            String hash = sm3Base64Concat(pin, userId);
            final String finalPin = pin;
            final int finalSuite = suite;
            final int finalMode = mode;
            final byte[] finalIv = param;

            SocketRequestSender sender = new SocketRequestSender(context);
            sender.decryptSm2Server(appId, packageName, secretKey, userId, hash, BusinessLocalPublicUtils.base64encode(beforeDecrypt),
                    BusinessLocalPublicUtils.getId(context, userId), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData sockErrorBean) {
                    sendBaseResult(101, sockErrorBean.result);
                    return;
                }

                @Override
                public void onRawData(Object data) {
                    String skvfirst = ((SocketResponseSM2Form) data).Data.responseInfo.firstCipher;
                    if (skvfirst == null || skvfirst.isEmpty()) {
                        sendBaseResult(101, "0X00830000");
                        return;
                    }
                    byte[] firstData = BusinessLocalPublicUtils.base64decode(skvfirst);
                    if (firstData == null || firstData.length == 0) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }
                    final String keyTag = makeKeyTag(finalPin, finalUserId);
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)) {
                        sendBaseResult(101, "0X00880000");
                        return;
                    }
                    /*get random with other data*/
                    String keyskv = readRandomWithoutId(finalUserId, keyTag);
                    if (keyskv.isEmpty()) {
                        sendBaseResult(101, "0X00310000");
                        return;
                    }
                    byte[] key = BusinessLocalPublicUtils.base64decode(keyskv);
                    /*step deceypt */
                    byte[] decrypt = stepDecrypt(key, firstData);

                    // A null or empty step result is reported as 0X00400000 here, while decrypt
                    // uses 0X00820000 and also requires 64 bytes.
                    if (decrypt == null || decrypt.length == 0) {
                        sendBaseResult(101, "0X00400000");
                        return;
                    }
                    byte[] okkcombine = combineDecrypt(decrypt, fin);
                    if (okkcombine == null || okkcombine.length == 0) {
                        sendBaseResult(101, "0X00840000");
                        return;
                    }

                    if(finalMode != 0x30 && finalMode != 0x31){
                        sendBaseResult(101, "0X00a30000");
                        return ;
                    }
                    if(finalSuite != 0x40 && finalSuite != 0x41){
                        sendBaseResult(101, "0X00a20000");
                        return ;
                    }

                    byte[] unWrapped = null;
                    if (finalSuite == 0x40) {
                        if (finalMode == 0x30) {
                            try {
                                unWrapped = CryptoUtils.aesEcbDecrypt(encrypt, okkcombine, 32);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                        if (finalMode == 0x31) {
                            try {
                                unWrapped = CryptoUtils.aesCbcDecrypt(encrypt, okkcombine, finalIv,32);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                    }
                    if (finalSuite == 0x41) {
                        if(finalMode == 0x30) {
                            try {
                                unWrapped = CryptoUtils.sm4EcbDecrypt(encrypt, okkcombine);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                        if(finalMode == 0x31) {
                            try {
                                unWrapped = CryptoUtils.sm4CbcDecrypt(encrypt, okkcombine, finalIv);
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                        }
                    }

                    if (unWrapped == null || unWrapped.length == 0) {
                        sendBaseResult(101, "0X00a10000");
                        return;
                    }
                    if (unWrapped.length == 32) {
                        String finalUnwrapData = BusinessLocalPublicUtils.base64encode(unWrapped);
                        sendBaseResult(100, finalUnwrapData);
                        return;
                    }
                    if (unWrapped.length == 33 && unWrapped[0] == 0x00) {
                        byte[] unwrap = new byte[32];
                        System.arraycopy(unWrapped, 1, unwrap, 0, 32);
                        String finalUnwrapData1 = BusinessLocalPublicUtils.base64encode(unwrap);
                        sendBaseResult(100, finalUnwrapData1);
                        return;
                    }

                    // a longer result is DER data that holds the key as an integer
                    if (unWrapped.length > 140) {
                        ASN1Sequence seq = null;
                        try {
                            byte[] mpipData = ((DEROctetString) ((ASN1Sequence) new ASN1InputStream(unWrapped).readObject()).getObjectAt(2)).getOctets();
                            seq = (ASN1Sequence) new ASN1InputStream(mpipData).readObject();
                        } catch (Exception e) {
                            seq = null;
                        }
                        if (seq != null) {
                            try {
                                unWrapped = ((ASN1Integer) seq.getObjectAt(1)).getValue().toByteArray();
                            } catch (Exception e) {
                                unWrapped = null;
                            }
                            if (unWrapped != null && unWrapped.length == 32) {
                                String finalUnwrapData = BusinessLocalPublicUtils.base64encode(unWrapped);
                                sendBaseResult(100, finalUnwrapData);
                                return;
                            }
                            if (unWrapped != null && unWrapped.length == 33 && unWrapped[0] == 0x00) {
                                byte[] unwrap = new byte[32];
                                System.arraycopy(unWrapped, 1, unwrap, 0, 32);
                                String finalUnwrapData1 = BusinessLocalPublicUtils.base64encode(unwrap);
                                sendBaseResult(100, finalUnwrapData1);
                                return;
                            }
                        }
                    }
                    sendBaseResult(101, "0X00B10000");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Client-first share only: d1·C1 and the rebuilt ciphertext go to decryptSm2Gld, and a parsed
     * response is success with an empty string; no key comes back. The element-3 content is only
     * checked to be non-empty.
     */
    public void decryptEnvelopeAndSend(String appId, String packageName, String secretKey, String userId,  String pin,
            byte[] envelope, final BaseListener listener) throws IOException {
        try{
            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId)||BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)||listener==null||envelope==null||envelope.length==0){
                throw new Exception("parameterIsEmptyOrNull");
            }
            final String finalPin = pin;
            final String dataUid = userId;

            ASN1Sequence envelopeSequence = (ASN1Sequence) new ASN1InputStream(envelope).readObject();
            ASN1Sequence recipient = (ASN1Sequence) envelopeSequence.getObjectAt(1);
            DERBitString encryptedContent = (DERBitString) envelopeSequence.getObjectAt(3);
            byte[] encrypt = encryptedContent.getBytes();
            if(encrypt==null||encrypt.length==0){
                throw new Exception("parse digital envelope error.");
            }
            ASN1Integer x = (ASN1Integer) recipient.getObjectAt(0);
            ASN1Integer y = (ASN1Integer) recipient.getObjectAt(1);
            ASN1OctetString c3 = (DEROctetString) recipient.getObjectAt(2);
            ASN1OctetString c2 = (DEROctetString) recipient.getObjectAt(3);

            // x, y, C3 and C2 laid out back to back as the cipher input
            byte[] in = new byte[c2.getOctets().length + 96];

            System.arraycopy(ByteUtils.toFixed32Bytes(x.getValue()), 0, in, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(y.getValue()), 0, in, 32, 32);
            System.arraycopy(c3.getOctets(), 0, in, 64, 32);
            System.arraycopy(c2.getOctets(), 0, in, 96, c2.getOctets().length);

            String hash = sm3Base64Concat(finalPin, userId);
            final String keyTag = makeKeyTag(finalPin,userId);

            if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(hash)|BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyTag)){
                listener.onError("0X00880000");
                return;
            }

            String key = readRandomWithoutId(dataUid,keyTag);

            if(key.isEmpty()){
                listener.onError("0X00310000");
                return;
            }
            byte[] overData = clientDecrypt(BusinessLocalPublicUtils.base64decode(key),in);
            if(overData==null||overData.length==0){
                listener.onError("0X00820000");
                return;
            }

            final String second=BusinessLocalPublicUtils.base64encode(overData);

            SocketRequestSender sender = new SocketRequestSender(context);
            sender.decryptSm2Gld(appId, packageName, secretKey,userId, hash, BusinessLocalPublicUtils.base64encode(in),second,
                    BusinessLocalPublicUtils.getId(context, userId), new SocketDataListener() {
                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData sockErrorBean) {
                    sendBaseResult(101, sockErrorBean.result);
                     return;
                }

                @Override
                public void onRawData(Object data) {
                    sendBaseResult(100, "");
                }
            });
            setBaseListener(listener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends key_pair_id with the PIN proof and device id; pin is not checked, and success carries
     * an empty string.
     */
    public void importP10(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final String key_pair_id, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_pair_id) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            final String pin_hash = sm3Base64Concat(pin, userId);

            new SocketRequestSender(context).importSm2P10(appId, packageName, secretKey, userId, pin_hash, key_pair_id, BusinessLocalPublicUtils.getId(context, userId), new SocketDataListener() {
                @Override
                public void onRawData(Object raw) {
                    sendBaseResult(100, "");
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                    sendBaseResult(101, raw.result);
                }
            });

            setBaseListener(baseListener);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }




    /**
     * Same client-first share as decryptEnvelopeAndSend, sent through decryptSm2Gb; failures
     * before the request collect in result_code and reach the listener once at the end.
     */
    public void decryptGBEnvelopeServer(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final byte[] digitalEnvelope, final BaseListener baseListener) throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || baseListener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // parse

            ASN1InputStream bis = new ASN1InputStream( digitalEnvelope);
            ASN1Sequence p7 = (ASN1Sequence) bis.readObject();
            ASN1Sequence postsigndata = (ASN1Sequence) p7.getObjectAt(1);
            byte[] signer = ((DERBitString)p7.getObjectAt(3)).getBytes();

            if (signer == null || signer.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            ASN1Integer x = (ASN1Integer) postsigndata.getObjectAt(0);
            ASN1Integer y = (ASN1Integer) postsigndata.getObjectAt(1);
            ASN1OctetString C3 = (DEROctetString) postsigndata.getObjectAt(2);
            ASN1OctetString C2 = (DEROctetString) postsigndata.getObjectAt(3);

            // 按 x、y、C3、C2 的顺序拼接待解密数据
            byte[] post_digital_env   = new byte[C2.getOctets().length + 96];
            System.arraycopy(ByteUtils.toFixed32Bytes(x.getValue()), 0, post_digital_env, 0, 32);
            System.arraycopy(ByteUtils.toFixed32Bytes(y.getValue()), 0, post_digital_env, 32, 32);
            System.arraycopy(C3.getOctets(), 0, post_digital_env, 64, 32);
            System.arraycopy(C2.getOctets(), 0, post_digital_env, 96, C2.getOctets().length);

            byte[] private_key_blob ;
            byte[] plaintext ;
            String private_key_blob_raw;

            String pin_hash = sm3Base64Concat(pin, userId);
            String key_tag = makeKeyTag(pin, userId);
            String result_code;
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_hash) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_tag)) {

                result_code = "0X00880000";
            } else {
                private_key_blob_raw = readRandomWithoutId(userId, key_tag);
                if (private_key_blob_raw.isEmpty()) {
                    result_code = "0X00310000";
                } else {
                    private_key_blob = BusinessLocalPublicUtils.base64decode(private_key_blob_raw);
                    plaintext = clientDecrypt(private_key_blob, post_digital_env);
                    if (plaintext == null || plaintext.length == 0) {
                        result_code = "0X00820000";
                    } else {
                        String plaintext_raw = BusinessLocalPublicUtils.base64encode(plaintext);
                        new SocketRequestSender(context).decryptSm2Gb(appId, packageName, secretKey, userId, pin_hash,  BusinessLocalPublicUtils.base64encode(post_digital_env), plaintext_raw, BusinessLocalPublicUtils.getId(context, userId), new SocketDataListener() {
                            @Override
                            public void onRawData(Object raw) {
                                sendBaseResult(100, "");
                            }
                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                                sendBaseResult(101, raw.result);
                            }
                        });

                        setBaseListener(baseListener);
                        return;
                    }
                }
            }
            baseListener.onError(result_code);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Asks for a replacement certificate identified by key_pair_id, which is not checked; the new
     * certificate string is the success result, an empty one gives 0X00110000.
     */
    public void replaceCert(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final String key_pair_id, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String pin_hash = sm3Base64Concat(pin, userId);

            new SocketRequestSender(context).updateSm2CertSWCA(appId, packageName, secretKey, userId, pin_hash, BusinessLocalPublicUtils.getId(context, userId), key_pair_id, new SocketDataListener() {
                @Override
                public void onRawData(Object raw) {
                    String cert = ((SocketResponseSM2Form) raw).Data.responseInfo.cert;
                    if (cert != null && !cert.isEmpty()) {
                        sendBaseResult(100, cert);
                    } else {
                        sendBaseResult(101, "0X00110000");
                    }
                }

                @Override
                public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                    sendBaseResult(101, raw.result);
                }
            });

            setBaseListener(baseListener);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Asynchronous counterpart of sealDataSync: the 32-byte digest is co-signed and the Base64 raw
     * r‖s is the success result; every failure inside the callback ends in one sendBaseResult with
     * result_code.
     */
    public void signPlainHash(final String appId, final String packageName, final String secretKey, final String userId, final String pin, final byte[] digest, final BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin) || baseListener == null || digest == null || digest.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            } else if (digest.length != 32) {
                throw new Exception("wrong plaintext length: " + digest.length);
            }

            final String digest_raw = BusinessLocalPublicUtils.base64encode(digest);
            byte[] ran_raw;

            ran_raw = businessRequestData();
            String result_code;
            if (ran_raw != null && ran_raw.length != 0) {
                EccKeyPair key = null;
                try {
                    key = new EccKeyPair(ran_raw);
                } catch (Exception ignored) {

                }

                if (key != null && key.toEccPoint().toBytes() != null && key.toEccPoint().toBytes().length != 0 && key.getPrivateKey() != null && key.getPrivateKey().length != 0) {
                    final byte[] private_key = key.getPrivateKey();
                    String public_key_raw;
                    byte[] temp_byte;
                    temp_byte = key.toEccPoint().toBytes();
                    public_key_raw = BusinessLocalPublicUtils.base64encode(temp_byte);

                    String pin_hash = sm3Base64Concat(pin, userId);
                    final String key_tag = makeKeyTag(pin, userId);
                    if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(pin_hash) && !BusinessLocalPublicUtils.parameterIsEmptyOrNull(key_tag)) {

                        new SocketRequestSender(context).signSm2(appId, packageName, secretKey, userId, digest_raw, pin_hash, public_key_raw, BusinessLocalPublicUtils.getId(context, userId), (Object) new SocketDataListener() {
                            @Override
                            public void onRawData(Object raw) {
                                String ran_base64 = readRandomWithoutId(userId, key_tag);
                                byte[] ran = BusinessLocalPublicUtils.base64decode(ran_base64);
                                String result_code;
                                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(ran_base64) || ran == null || ran.length == 0) {
                                    result_code = "0X00310000";

                                } else {
                                    SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) raw).Data.responseInfo;
                                    String r = responseInfo.r;
                                    String s2 = responseInfo.s2;
                                    String s3 = responseInfo.s3;
                                    if (r == null || s2 == null || s3 == null || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                                        result_code = "0X00210000";
                                    } else {

                                        byte[] r_raw = BusinessLocalPublicUtils.base64decode(r);
                                        byte[] s2_raw = BusinessLocalPublicUtils.base64decode(s2);
                                        byte[] s3_raw = BusinessLocalPublicUtils.base64decode(s3);
                                        if (r_raw == null || r_raw.length == 0 || s2_raw == null || s2_raw.length == 0 || s3_raw == null || s3_raw.length == 0) {
                                            result_code = "0X00400000";
                                        } else {
                                            byte[] signature = combineSignature(ran, private_key, r_raw, s2_raw, s3_raw);
                                            if (signature == null || signature.length == 0) {
                                                result_code = "0X00850000";
                                            } else {
                                                final String signature_raw = BusinessLocalPublicUtils.base64encode(signature);
                                                sendBaseResult(100, signature_raw);
                                                return;
                                            }
                                        }
                                    }
                                }
                                sendBaseResult(101, result_code);

                            }

                            @Override
                            public void onSocketData(SocketResponseForm.SocketResponseData raw) {
                                sendBaseResult(101, raw.result);

                            }
                        });

                        setBaseListener(baseListener);
                        return;
                    }
                    result_code = "0X00880000";
                } else {
                    result_code = "0X00870000";
                }
            } else {
                result_code = "0X00870000";
            }
            baseListener.onError(result_code);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    // 将异常原样抛给调用方，不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable is thrown unchanged
        // while T is inferred as RuntimeException at each call site. It never returns; the return
        // type only lets callers write throw sneakyThrow(...), so the compiler sees the path end.
        throw (T) thrown;
    }


    // bridges used by the callback classes of this package
    static void sendBaseResult(RequestMethodSM2 sm, int resultType, String result) {
        sm.sendBaseResult(resultType, result);
    }

    static String readRandomWithoutId(RequestMethodSM2 sm, String userName, String keyTag) {
        return sm.readRandomWithoutId(userName, keyTag);
    }

    static boolean storeEncryptedRandom(RequestMethodSM2 sm, String userName, String keyTag, String random, String deviceId) {
        return sm.storeEncryptedRandom(userName, keyTag, random, deviceId);
    }

    static void sendBatchSignResult(RequestMethodSM2 sm, HashMap<String, String> signResult) {
        sm.sendBatchSignResult(signResult);
    }

    static void sendBatchSignError(RequestMethodSM2 sm, int index, String errorCode) {
        sm.sendBatchSignError(index, errorCode);
    }

    static void signBatchItem(RequestMethodSM2 sm, int index, String appId, String packageName, String secretKey, String userName, String pin,
            byte[] data, SdkErrorListener listener) {
        // Static entry to the private per-item signer; sm is the instance whose result handler
        // receives the outcome.
        sm.signBatchItem(index, appId, packageName, secretKey, userName, pin, data, listener);
    }

    static void signPkcs7BatchItem(RequestMethodSM2 sm, int index, String appId, String packageName, String secretKey, String userName, String pin,
            byte[] data, String certificate, String algorithm, SdkErrorListener listener) {
        sm.signPkcs7BatchItem(index, appId, packageName, secretKey, userName, pin, data, certificate, algorithm, listener);
    }

    /**
     * Posts what = result type, obj = result string and arg1 = item index; with no handler
     * installed the message is dropped without notice.
     */
    private void sendResultWithCode(int resultType, int index, String result) {
        if (resultHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            msg.arg1 = index;
            resultHandler.sendMessage(msg);
        }

    }

    /**
     * Posts to whichever BaseHandler was installed last, so when two asynchronous calls overlap on
     * one instance both results go to the later caller's listener.
     */
    private void sendBaseResult(int resultType, String result) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Always success code 0x64, carrying the whole result map.
     */
    private void sendBatchSignResult(HashMap<String, String> signResult) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 0x64;
            msg.obj = signResult;
            batchSignHandler.sendMessage(msg);
        }
    }

    /**
     * obj is a List on success and a String on failure, matching the casts in
     * BXBatchEncKeyHandler.
     */
    private void sendBatchEncKeyResult(int resultType, Object result) {
        if (batchEncKeyHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            batchEncKeyHandler.sendMessage(msg);
        }
    }

    /**
     * Failure code 0x65, with the failing index in arg1.
     */
    private void sendBatchSignError(int index, String errorCode) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 0x65;
            msg.obj = errorCode;
            msg.arg1 = index;
            batchSignHandler.sendMessage(msg);
        }
    }

    private void sendCertResult(int resultType, CUSCertResponseData result) {
        if (certHandler != null) {
            Message msg = new Message();
            msg.what = resultType;
            msg.obj = result;
            certHandler.sendMessage(msg);
        }
    }

    /**
     * One handler per listener kind, each replaced by the next call of that kind; the send methods
     * read these fields at send time and skip null.
     */
    private BaseHandler handler = null;
    private BatchSignHandler batchSignHandler = null;
    private ResultHandler resultHandler = null;
    private CertHandler certHandler = null;
    private BXBatchEncKeyHandler batchEncKeyHandler = null;

    private void setBaseListener(BaseListener listener) {
        // Handler's no-argument constructor binds to the calling thread's Looper, so listener
        // callbacks run on the thread that invoked the API method, and that thread must have a
        // Looper.
        BaseHandler handler = new BaseHandler(context, listener);
        this.handler = handler;
    }

    private void setBatchSignListener(BatchSignListener listener) {
        this.batchSignHandler = new BatchSignHandler(context, listener);
    }

    private void setResultListener(SdkErrorListener listener) {
        this.resultHandler = new ResultHandler(context, listener);
    }

    private void setBatchEncKeyHandler(BXBatchEncKeyHandler batchEncKeyHandler) {
        this.batchEncKeyHandler = batchEncKeyHandler;
    }

    private void setCertHandler(CertHandler certHandler) {
        this.certHandler = certHandler;
    }

    private void setCertListener(BaseCertListener listener) {
        CertHandler handler = new CertHandler(context, listener);
        this.certHandler = handler;
    }

    private void setBatchEncKeyListener(BXBatchEncKeyDecListener listener) {
        BXBatchEncKeyHandler handler = new BXBatchEncKeyHandler(context, listener);
        this.setBatchEncKeyHandler(handler);
    }

    /**
     * Delivers cert results: 0x64 to onCertSuccess and 0x65 to onCertError, each with a
     * CUSCertResponseData; other codes are ignored.
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BaseCertListener listener;

        CertHandler(Context activity, BaseCertListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // The context is held weakly; once it has been collected, results are dropped without
            // calling the listener.
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 0x65:
                        listener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 0x64 goes to onSuccess and 0x65 to onError, both with the String payload; the 100 and 101
     * used by callers are these same two codes.
     */
    private static class BaseHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BaseListener listener;

        BaseHandler(Context activity, BaseListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onSuccess((String) msg.obj);
                        break;
                    case 0x65:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Success messages carry the whole result map; a null map becomes onError(0, "0X00440000"),
     * and failures report their index from arg1.
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BatchSignListener listener;

        BatchSignHandler(Context activity, BatchSignListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        HashMap<String, String> signResult = null;
                        try {
                            // The cast checks only for HashMap; a payload of another class throws,
                            // is caught, and leads to the 0X00440000 error below.
                            signResult = (HashMap<String, String>) msg.obj;
                        } catch (Exception e) {

                        }
                        if (signResult != null) {
                            listener.onSuccess(signResult);
                        } else {
                            listener.onError(0, "0X00440000");
                        }

                        break;
                    case 0x65:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Per-item handler: 0x64 calls onErrorCode(index, result), which carries the successes of
     * signPkcs7BatchItem and signBatchItem, and 0x65 calls onError(index, code).
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final SdkErrorListener listener;

        ResultHandler(Context activity, SdkErrorListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onErrorCode(msg.arg1, (String) msg.obj);
                        break;

                    case 0x65:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A non-static inner class, unlike the other handlers, so it also holds its RequestMethodSM2;
     * success payloads are cast to List and failures to String.
     */
    private class BXBatchEncKeyHandler extends Handler {
        private final WeakReference<Context> mActivity;
        private final BXBatchEncKeyDecListener listener;

        BXBatchEncKeyHandler(Context activity, BXBatchEncKeyDecListener listener) {
            this.mActivity = new WeakReference<Context>(activity);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0x64:
                        listener.onSuccess((List) msg.obj);
                        break;
                    case 0x65:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
