/*
 * Static helpers for hashing, signature format conversion and encryption: SM3 and SM2 digests, SM2
 * and RSA public-key encryption and private-key decryption, AES ECB/CBC, SM4 ECB/CBC, DigestInfo
 * encoding and RSA key rebuilding. The classes hold no state, and every call builds its own
 * MessageDigest, SM3Digest, Cipher or Sm4Cipher, so calls do not depend on each other or on call
 * order. Most methods check their arguments first and turn bad input into an SdkException before
 * any cipher is created. The certificate variants parse the certificate, take its public key and
 * hand it to the matching key-based path, as rsaEncryptWithCert does through rsaEncrypt and
 * parsePublicKey. The private integer constants near the end choose the padding mode for the AES
 * and RSA methods.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;
import vendor.smcrypto.core.algorithm.Sm2Utils;
import vendor.smcrypto.core.algorithm.Sm4Cipher;
import vendor.smcrypto.core.algorithm.SmCipherParams;
import vendor.smcrypto.core.algorithm.SmContext;
import app.crypto.oid.DigestAlgorithms;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.SmCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.utils.EccSignature;

/** API 函数中依赖的密评算法的原子函数实现类 */
public class CryptoUtils {
  /**
   * Hashes data in one pass with the JCE digest named by mechanismName; an unknown name throws
   * NoSuchAlgorithmException from getInstance.
   */
  public static byte[] digest(byte[] data, String mechanismName)
      throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance(mechanismName);
    md.update(data);
    return md.digest();
  }

  /**
   * Returns SM3(Z || msg), where Z comes from SmContext.computeZ over userId and the decoded
   * public key point, giving a 32-byte digest. A null or empty key or message returns null, and so
   * does any exception thrown along the way, for example when decodePoint rejects the key bytes.
   */
  public static byte[] sm2DigestWithUserId(
      byte[] pubKey, byte[] msg, byte[] userId) {
    try {
      if (pubKey == null || pubKey.length == 0 ||msg == null || msg.length == 0 ){
        return null;
      }
      byte[] pubKeyBytes = pubKey;
      // A 64-byte key is taken as bare X||Y coordinates and prefixed with 0x04 to form the 65-byte
      // uncompressed point encoding that decodePoint accepts; keys of any other length are passed
      // through unchanged.
      if (pubKeyBytes.length == 64){
        byte[] temp = new byte[65];
        temp[0] = 4;
        System.arraycopy(pubKeyBytes,0,temp,1,pubKeyBytes.length);
        pubKeyBytes = temp;
      }
      SmContext context = SmContext.getInstance();
      ECPoint point = context.curve.decodePoint(pubKeyBytes);
      SM3Digest sm3Digest = new SM3Digest();
      byte[] z = context.computeZ(userId, point);
      // Z must go into the digest before the message, because the result is SM3 over the
      // concatenation Z || msg.
      sm3Digest.update(z,0,z.length);
      sm3Digest.update(msg,0,msg.length);
      byte[] digest = new byte[32];
      sm3Digest.doFinal(digest,0);
      return digest;
    } catch (Exception e) {

    }
    return null;
  }

  /**
   * Does the same work as sm2DigestWithUserId but always uses the fixed 16-byte ASCII user ID
   * below, so the caller cannot choose the ID. It returns null on empty input or on any failure.
   */
  public static byte[] sm2Digest(byte[] pubKey, byte[] msg) {
    String userIdStr = "1234567812345678";
    byte[] userId = userIdStr.getBytes();
    try {
      if (pubKey == null || pubKey.length == 0 ||msg == null || msg.length == 0 ){
        return null;
      }
      byte[] pubKeyBytes = pubKey;
      if (pubKeyBytes.length == 64){
        byte[] temp = new byte[65];
        temp[0] = 4;
        System.arraycopy(pubKeyBytes,0,temp,1,pubKeyBytes.length);
        pubKeyBytes = temp;

      }
      SmContext context = SmContext.getInstance();
      ECPoint point = context.curve.decodePoint(pubKeyBytes);
      SM3Digest sm3Digest = new SM3Digest();
      byte[] z = context.computeZ(userId, point);
      sm3Digest.update(z,0,z.length);
      sm3Digest.update(msg,0,msg.length);
      byte[] digest = new byte[32];
      sm3Digest.doFinal(digest,0);
      return digest;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Returns the 32-byte SM3 hash of msg. msg must not be null, and an empty array is hashed as
   * empty input.
   */
  public static byte[] sm3Hash(byte[] msg){
    byte[] digest = new byte[32];
    SM3Digest sm3Digest = new SM3Digest();
    sm3Digest.update(msg,0,msg.length);
    sm3Digest.doFinal(digest,0);
    return digest;
  }

  /**
   * Converts a raw signature to DER through EccSignature. Any exception during parsing or encoding
   * gives null, so callers must check for null rather than catch.
   */
  public static byte[] rawSignatureToDer(byte[] input) {
    byte[] result = null;
    try {
      EccSignature ecc = EccSignature.fromRaw(input);
      result = ecc.toDer();
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /**
   * Does the reverse of rawSignatureToDer: it parses a DER signature and returns EccSignature's
   * raw form, or null if parsing or conversion throws.
   */
  public static byte[] derSignatureToRaw(byte[] input) {
    byte[] result = null;
    try {
      EccSignature ecc = EccSignature.parseDer(input);
      result = ecc.toRaw();
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /*
   * SM2 证书加密
   *
   */

  public static byte[] sm2EncryptWithCert(byte[] data,byte[] cert) throws SdkException {
    // Null and zero-length arguments produce the same "parameterIsEmptyOrNull" error, checked in
    // two steps.
    if (data == null || cert == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || cert.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    byte[] out = null;
    SmCertificate smCertificate = null;
    Sm2PublicKey sm2PublicKey = null;
    try {
      smCertificate = SmCertificate.getInstance(cert);
    } catch (IOException e) {
      throw new SdkException("the format of cert is incorrect,please check the format");
    }
    try {
      // The certificate's public key is re-encoded and parsed as an Sm2PublicKey, so a certificate
      // that holds a non-SM2 key fails here and raises "key transform error".
      sm2PublicKey = Sm2PublicKey.fromDer(smCertificate.getPublicKey().getEncoded());
    } catch (IOException e) {
      throw new SdkException("key transform error");
    }
    // Sm2Utils.encrypt receives the uncompressed point form of the key, the same form
    // sm2EncryptWithPublicKey builds from 64- or 65-byte input.
    out = Sm2Utils.encrypt(sm2PublicKey.toUncompressed(),data);
    return out;
  }

  /*
   * 从 SM2 证书中取出公钥
   *
   */

  static byte[] sm2PublicKeyFromCert(byte[] cert) throws SdkException {
    if (cert == null || cert.length == 0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    SmCertificate smCertificate = null;
    Sm2PublicKey sm2PublicKey = null;
    try {
      smCertificate = SmCertificate.getInstance(cert);
    } catch (IOException e) {
      throw new SdkException("the format of cert is incorrect,please check the format");
    }
    try {
      sm2PublicKey = Sm2PublicKey.fromDer(smCertificate.getPublicKey().getEncoded());
    } catch (IOException e) {
      throw new SdkException("key transform error");
    }
    // Uses the same parsing steps as sm2EncryptWithCert, but returns the key's raw bytes instead
    // of encrypting with it.
    return sm2PublicKey.toRawBytes();
  }

  /*
   * SM2 公钥加密，公钥长度支持64或者65字节
   *
   */
  public static byte[] sm2EncryptWithPublicKey(byte[] data,byte[] publicKey) throws SdkException {
    if (data == null || publicKey == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    byte[] out = null;
    Sm2PublicKey sm2PublicKey = null;
    // The key length alone selects the parser: 64 bytes goes to fromBytes64 and 65 to fromBytes65.
    // Any other length, including 0, is rejected before encryption.
    if (publicKey.length == 64){
      sm2PublicKey = Sm2PublicKey.fromBytes64(publicKey);
    }
    else if (publicKey.length == 65){
      sm2PublicKey = Sm2PublicKey.fromBytes65(publicKey);
    }
    else {
      throw new SdkException("length of publicKey is incorrect: length = "+publicKey.length);
    }
    out = Sm2Utils.encrypt(sm2PublicKey.toUncompressed(),data);
    return out;
  }

  /*
   * SM2 私钥解密
   *
   */

  public static byte[] sm2DecryptWithKey(byte[] data,byte[] privateKey) throws SdkException  {
    if (privateKey == null || data == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    // The SM2 private key must be exactly 32 bytes.
    if (privateKey.length != 32){
      throw new SdkException("length of privateKey is incorrect: length = "+privateKey.length);
    }
    // Ciphertext shorter than 97 bytes is rejected here, before Sm2Utils.decrypt is called.
    if (data.length < 97){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must be longer than 96");
    }
    byte[] out = Sm2Utils.decrypt(privateKey,data);
    return out;
  }

  /**
   * Parses a PKCS#8 DER RSA private key. A null encodedKey makes the PKCS8EncodedKeySpec
   * constructor throw NullPointerException, which is mapped to "PrivateKey Is Null Or Empty.";
   * malformed bytes map to "PrivateKey Invalid.".
   */
  private static RSAPrivateKey parsePrivateKey(byte[] encodedKey) throws SdkException
  {
    try {
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    } catch (NoSuchAlgorithmException e) {
      throw new SdkException("No Such Algorithm.");
    } catch (InvalidKeySpecException e) {
      throw new SdkException("PrivateKey Invalid.");
    } catch (NullPointerException e) {
      throw new SdkException("PrivateKey Is Null Or Empty.");
    }
  }

  /*
   * RSA 证书加密
   *
   */

  public static byte[] rsaEncryptWithCert(byte[] data,byte[] cert,int paddingModel) throws Exception {
    if (data == null || cert == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || cert.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (paddingModel != RSA_NO_PADDING && paddingModel != RSA_PKCS1_PADDING && paddingModel != RSA_PKCS1_OAEP_PADDING){
      throw new SdkException("unSupported paddingModel");
    }
    Certificate certificate = null;
    // Parses the certificate bytes as X.509 through the standard JCE factory. Parse failures
    // become SdkException, but a NoSuchAlgorithm or other checked exception from getInstance
    // passes through as Exception.
    CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
    try {
      certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
    } catch (CertificateException e) {
      throw new SdkException("certificate could not be parsed");
    }
    PublicKey publicKey = certificate.getPublicKey();

    // The certificate's public key is passed as its encoded bytes, so rsaEncrypt parses it again
    // through X509EncodedKeySpec and applies all its own length and padding checks.
    return rsaEncrypt(data,publicKey.getEncoded(),paddingModel);
  }

  /*
   * RSA 公钥加密，publicKey 是公钥的 DER 编码，公钥支持 1024 和 2048 位。
   * paddingModle：RSA_NO_PADDING，RSA_PKCS1_PADDING，RSA_PKCS1_OAEP_PADDING
   */

  public static byte[]  rsaEncrypt(byte[] data, byte[] publicKey, int paddingModel) throws Exception {
    if (data == null || publicKey == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 ){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (paddingModel != RSA_NO_PADDING && paddingModel != RSA_PKCS1_PADDING && paddingModel != RSA_PKCS1_OAEP_PADDING){
      throw new SdkException("unSupported paddingModel");
    }
    RSAPublicKey publicKeyJava = parsePublicKey(publicKey);
    // Only moduli of exactly 1024 or 2048 bits are accepted, and the later size limits depend on
    // this.
    int bitLength = publicKeyJava.getModulus().bitLength();
    if (bitLength != 1024 && bitLength != 2048){
      throw new SdkException("bitLength of publicKey  is incorrect. bitLength = "+bitLength+". this method only support 1024 and 2048");
    }
    Cipher rsaCipher = null;
    // maxSize is the modulus length in bytes: 2048 >> 3 = 256, 1024 >> 3 = 128.
    int maxSize = bitLength >> 3;
    switch (paddingModel) {
      case RSA_NO_PADDING:
        rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
        // With no padding, the input must fill the whole block, exactly 256 bytes for a 2048-bit
        // key.
        if (data.length != maxSize){
          throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must be "+ maxSize + " with NoPadding model ");
        }
        break;
      case RSA_PKCS1_PADDING:
        rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // PKCS#1 v1.5 padding takes at least 11 bytes, so at most 245 bytes fit a 2048-bit key and
        // 117 bytes fit a 1024-bit key.
        if (data.length > maxSize - 11){
          throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must not be longer than "+ (maxSize - 11) + " with PKCS1Padding model ");
        }
        break;
      case RSA_PKCS1_OAEP_PADDING:
        // The OAEP limit is maxSize - 42: 214 bytes for a 2048-bit key, 86 bytes for a 1024-bit
        // key. The check runs before the cipher is created.
        if (data.length > maxSize - 42){
          throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must not be longer than "+ (maxSize - 42) + " with OAEPPadding model ");
        }
        rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        break;
      default:
        throw new Exception("unsupported padding model " + paddingModel);
    }
    rsaCipher.init(Cipher.ENCRYPT_MODE, publicKeyJava);
    // For RSA, update only buffers the input; the single block is encrypted and returned by the
    // no-argument doFinal.
    rsaCipher.update(data);
    return rsaCipher.doFinal();
  }

  /*
   * RSA 私钥解密，privateKey 是私钥的 DER 编码
   * paddingModle：RSA_NO_PADDING，RSA_PKCS1_PADDING，RSA_PKCS1_OAEP_PADDING
   */

  public static byte[]  rsaDecrypt(byte[] data, byte[] privateKey, int paddingModel) throws Exception {
    if (privateKey == null || data == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (paddingModel != RSA_NO_PADDING && paddingModel != RSA_PKCS1_PADDING && paddingModel != RSA_PKCS1_OAEP_PADDING){
      throw new SdkException("unSupported paddingModel");
    }


    // Parses the PKCS#8 private key. Unlike rsaEncrypt, this method does not check for an empty
    // data array before this step.
    RSAPrivateKey privateKeyJva = parsePrivateKey(privateKey);
    int bitLength = privateKeyJva.getModulus().bitLength();
    // The byte length of the modulus is computed by shifting its bit length right by 3, so only
    // 1024- and 2048-bit keys give 128 or 256. A 2047-bit modulus gives 255 and is rejected.
    int length = bitLength>>3;
    if (length == 128 || length == 256){
      // RSA ciphertext is always a full block, so data must be exactly the modulus length whatever
      // the padding mode.
      if (data.length != length){
        throw new SdkException("length of data4Decrypt is unSupported. length should be "+ length+". length = "+data.length);
      }
    }
    else{
      throw new SdkException("unSupported privateKey \'s bitLength:"+bitLength);
    }
    Cipher rsaCipher = null;

    switch (paddingModel) {
      case RSA_NO_PADDING:
        rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
        break;
      case RSA_PKCS1_PADDING:
        rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        break;
      case RSA_PKCS1_OAEP_PADDING:
        rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        break;
      default:
        throw new Exception("unsupported padding model " + paddingModel);
    }
    rsaCipher.init(Cipher.DECRYPT_MODE, privateKeyJva);
    rsaCipher.update(data);
    // A padding mismatch on decryption is reported as SdkException. Other cipher exceptions pass
    // through unchanged.
    try {
      return rsaCipher.doFinal();
    } catch (BadPaddingException e) {
      throw new SdkException("decrypt padding is different with encrypt"+" Or bad padding");
    }
  }

  /**
   * Parses an X.509 SubjectPublicKeyInfo DER public key as RSA, mapping failures to SdkException
   * the same way parsePrivateKey does.
   */
  private static RSAPublicKey parsePublicKey(byte[] encodedKey) throws SdkException
  {
    try {
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    } catch (NoSuchAlgorithmException e) {
      throw new SdkException("No Such Algorithm.");
    } catch (InvalidKeySpecException e) {
      throw new SdkException("PublicKey Invalid.");
    } catch (NullPointerException e) {
      throw new SdkException("PublicKey Is Null Or Empty.");
    }
  }

  /*
   * AES ECB 加密
   *
   */

  public static byte[]  aesEcbEncrypt(byte[] data, byte[] key,int paddingModel) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    Cipher encryptCipher = null;
    Key secretKey = null;
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    // A 16-byte key selects AES-128 and a 32-byte key AES-256; 24-byte keys are rejected.
    if(key.length != 16 && key.length != 32){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    // PKCS5_PADDING lets the JCE add the padding, so data of any non-zero length is accepted.
    // PKCS7_PADDING selects NoPadding, and the caller must supply block-aligned data.
    if (paddingModel == PKCS5_PADDING){
      secretKey = new SecretKeySpec(key, "AES");
      encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }
    else if (paddingModel == PKCS7_PADDING){
      //没有padding的情况下data的长度必须是16的倍数
      if (data.length % 16 != 0){
        throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must on a multiple of 16 without Padding ");
      }
      secretKey = new SecretKeySpec(key, "AES");
      encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
    }
    else{
      throw new SdkException("unSupported paddingModel");
    }
    encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    // ECB uses no IV, so equal 16-byte plaintext blocks give equal ciphertext blocks under one
    // key.
    return encryptCipher.doFinal(data);
  }

  /*
   * AES ECB 解密
   *
   */

  public static byte[]  aesEcbDecrypt(byte[] data, byte[] key,int paddingModel) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    Cipher decryptCipher = null;
    Key secretKey = null;
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if(key.length != 16 && key.length != 32){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    // Ciphertext must be block-aligned in both padding modes, so this check runs before the mode
    // is chosen.
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if (paddingModel == PKCS5_PADDING){
      secretKey = new SecretKeySpec(key, "AES");
      decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
      try {
        // In PKCS5 mode the padding is removed and checked; a bad padding byte becomes
        // SdkException "Invalid format of padding".
        return decryptCipher.doFinal(data);
      } catch (BadPaddingException e) {
        throw new SdkException("Invalid format of padding");
      }
    }
    else if (paddingModel == PKCS7_PADDING){
      //没有padding的情况下data的长度必须是16的倍数
      if (data.length % 16 != 0){
        throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 without Padding ");
      }
      secretKey = new SecretKeySpec(key, "AES");
      decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
      // In NoPadding mode the output has the same length as the input, and any padding the caller
      // added stays in the result.
      return decryptCipher.doFinal(data);
    }
    else{
      throw new SdkException("unSupported paddingModel");
    }
  }

  /**
   * Works like aesEcbEncrypt, but in CBC mode with a caller-supplied 16-byte IV; the same padding
   * codes select the JCE PKCS5Padding or NoPadding transformation.
   */
  public static byte[]  aesCbcEncrypt(byte[] data, byte[] key,byte[] inIv,int paddingModel) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    Cipher encryptCipher = null;
    Key secretKey = null;
    IvParameterSpec iv = null;
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if(key.length != 16 && key.length != 32){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    // The IV must be exactly one AES block, 16 bytes.
    if(inIv.length != 16){
      throw new SdkException("length of iv is incorrect: length = "+inIv.length);
    }
    if (paddingModel == PKCS5_PADDING){
      secretKey = new SecretKeySpec(key, "AES");
      encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      iv = new IvParameterSpec(inIv);
    }
    else if (paddingModel == PKCS7_PADDING){
      //没有padding的情况下data的长度必须是16的倍数
      if (data.length % 16 != 0){
        throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must on a multiple of 16 without Padding ");
      }
      secretKey = new SecretKeySpec(key, "AES");
      encryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
      iv = new IvParameterSpec(inIv);
    }
    else{
      throw new SdkException("unSupported paddingModel");
    }
    encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);
    return encryptCipher.doFinal(data);
  }

  /**
   * SM4-CBC encryption with no padding. The key and IV must each be 16 bytes, and data must be a
   * non-empty multiple of 16; the output keeps the input length.
   */
  public static byte[]  sm4CbcEncrypt(byte[] data, byte[] key,byte[] inIv) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    if(inIv.length != 16){
      throw new SdkException("length of iv is incorrect: length = "+inIv.length);
    }
    // crypt receives a copy of the IV, so any change it makes to the IV buffer does not reach the
    // caller's inIv array.
    byte[] iv = inIv.clone();
    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = false;
    // Mode 1 goes with initEncrypt here, and every decrypt method below sets mode 0 with
    // initDecrypt.
    smCipherParams.mode = 1;
    sm4Cipher.initEncrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams, iv,data);
  }

  /**
   * Works like aesEcbDecrypt, but in CBC mode with a 16-byte IV. Only the PKCS5 branch turns a
   * padding failure into SdkException.
   */
  public static byte[]  aesCbcDecrypt(byte[] data, byte[] key,byte[] inIv,int paddingModel) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, SdkException {
    Cipher decryptCipher = null;
    Key secretKey = null;
    IvParameterSpec iv = null;
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if(key.length != 16 && key.length != 32){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    if(inIv.length != 16){
      throw new SdkException("length of iv is incorrect: length = "+inIv.length);
    }

    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if (paddingModel == PKCS5_PADDING){
      secretKey = new SecretKeySpec(key, "AES");
      decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      iv = new IvParameterSpec(inIv);
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey,iv);
      try {
        return decryptCipher.doFinal(data);
      } catch (BadPaddingException e) {
        throw new SdkException("Invalid format of padding");
      }
    }
    else if (paddingModel == PKCS7_PADDING){
      //没有padding的情况下data的长度必须是16的倍数
      if (data.length % 16 != 0){
        throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 without Padding ");
      }
      secretKey = new SecretKeySpec(key, "AES");
      decryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
      iv = new IvParameterSpec(inIv);
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey,iv);
      return decryptCipher.doFinal(data);
    }
    else{
      throw new SdkException("unSupported paddingModel");
    }

  }

  /**
   * SM4-CBC decryption that sets padded = true. This flag is its only difference from
   * sm4CbcDecrypt, and the input checks are the same.
   */
  public static byte[]  sm4CbcDecryptPadded(byte[] data, byte[] key,byte[] inIv) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    if(inIv.length != 16){
      throw new SdkException("length of iv is incorrect: length = "+inIv.length);
    }
    byte[] iv = inIv.clone();
    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = true;
    smCipherParams.mode = 0;
    sm4Cipher.initDecrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams,iv,data);
  }

  /**
   * SM4-CBC decryption with padded = false, the inverse of sm4CbcEncrypt: same key, IV and
   * block-alignment rules.
   */
  public static byte[]  sm4CbcDecrypt(byte[] data, byte[] key,byte[] inIv) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }
    if(inIv.length != 16){
      throw new SdkException("length of iv is incorrect: length = "+inIv.length);
    }

    byte[] iv = inIv.clone();
    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = false;
    smCipherParams.mode = 0;
    sm4Cipher.initDecrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams,iv,data);
  }

  /**
   * SM4-ECB encryption with no padding. It uses the crypt overload that takes no IV, and the key
   * must be 16 bytes.
   */
  public static byte[]  sm4EcbEncrypt(byte[] data, byte[] key) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Encrypt is "+data.length+".  data4Encrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }

    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = false;
    smCipherParams.mode = 1;
    sm4Cipher.initEncrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams, data);

  }

  /**
   * SM4-ECB decryption with no padding, the inverse of sm4EcbEncrypt.
   */
  public static byte[]  sm4EcbDecrypt(byte[] data, byte[] key) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }

    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = false;
    smCipherParams.mode = 0;
    sm4Cipher.initDecrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams, data);
  }

  /**
   * SM4-ECB decryption with padded = true. Otherwise it matches sm4EcbDecrypt.
   */
  public static byte[]  sm4EcbDecryptPadded(byte[] data, byte[] key) throws Exception {
    if (data == null || key == null){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length == 0 || key.length==0){
      throw new SdkException("parameterIsEmptyOrNull");
    }
    if (data.length % 16 != 0){
      throw new SdkException("length of data4Decrypt is "+data.length+".  data4Decrypt must on a multiple of 16 ");
    }
    if(key.length != 16){
      throw new SdkException("length of key is incorrect: length = "+key.length);
    }

    SmCipherParams smCipherParams = new SmCipherParams();
    Sm4Cipher sm4Cipher = new Sm4Cipher();
    smCipherParams.padded = true;
    smCipherParams.mode = 0;
    sm4Cipher.initDecrypt(smCipherParams,key);
    return sm4Cipher.crypt(smCipherParams, data);
  }

  // PKCS5的padding中包含padding。PKCS7的padding中不包含padding
  private static final int PKCS5_PADDING = 0x21;
  /**
   * The AES methods compare paddingModel against these two codes only, and any other value throws
   * "unSupported paddingModel".
   */
  private static final int PKCS7_PADDING = 0x20;

  // RSA 的padding模式
  private static final int RSA_NO_PADDING = 0x10;
  /**
   * rsaEncrypt, rsaEncryptWithCert and rsaDecrypt accept only these three codes and map them to
   * the JCE RSA/ECB transformations NoPadding, PKCS1Padding and OAEPPadding.
   */
  private static final int RSA_PKCS1_PADDING = 0x11;
  private static final int RSA_PKCS1_OAEP_PADDING = 0x12;

  /**
   * Wraps a ready-made hash in a DER DigestInfo: an AlgorithmIdentifier holding the digest OID
   * with NULL parameters, followed by the hash as an OCTET STRING. This is the structure signed
   * under RSA PKCS#1 v1.5. The hash length is not checked against the algorithm.
   */
  public static byte[] encodeDigestInfo(byte[] hash, String algId) throws IOException {
    // SM3 is rejected in any letter case with IOException, so SM3 hashes are used as they are,
    // without this wrapping.
    if ("SM3".equalsIgnoreCase(algId)){
      throw new IOException("hash alg SM3 doesn't need encoded Digest info .");
    }
    AlgorithmIdentifier mAlgorithm;
    mAlgorithm = new AlgorithmIdentifier(DigestAlgorithms.toOid(algId), DERNull.INSTANCE);
    DigestInfo digestInfoSigner = new DigestInfo(mAlgorithm,hash);
    return digestInfoSigner.getEncoded();
  }

  /**
   * Rebuilds an RSA public key from a fixed 516-byte block whose modulus and exponent are
   * right-aligned big-endian fields ending at offsets 260 and 516.
   */
  public static RSAPublicKey rsaPublicKeyFromBytes(byte[] publicKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

    if (publicKey.length != 516){
      throw new IOException("length err");
    }
    // The field length is byte 1 times 32. If byte 1 is 8, keyLen is 256: the modulus is read from
    // offsets 4 to 259 and the exponent from 260 to 515. If byte 1 is 4, keyLen is 128: the
    // modulus is read from 132 to 259 and the exponent from 388 to 515.
    int keyLen = publicKey[1] << 5;
    byte[] mod = new byte[keyLen];
    byte[] exp = new byte[keyLen];
    System.arraycopy(publicKey,260 - keyLen,mod,0,keyLen);
    System.arraycopy(publicKey,516 - keyLen,exp,0,keyLen);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    // The signum of 1 makes both fields read as unsigned, so a leading byte of 0x80 or above is
    // not taken as negative.
    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(1, mod), new BigInteger(1, exp));
    return (RSAPublicKey)keyFactory.generatePublic(keySpec);
  }

}
