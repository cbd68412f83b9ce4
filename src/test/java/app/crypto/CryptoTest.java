package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.crypto.core.pkcs7.Sm2Verifier;
import app.crypto.sm.cert.CsrBuilder;
import app.crypto.sm2.RsaPublicKeyWrapper;
import app.crypto.sm2.Sm2PrivateKey;
import app.crypto.sm2.Sm2PrivateKeyStructure;
import app.crypto.sm2.Sm2PublicKey;
import app.crypto.sm2.Sm2SignatureStructure;
import app.crypto.sm2.SmCertificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.crypto.Cipher;

import lib.crypto.cipher.text.TextCipher;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import vendor.smcrypto.core.algorithm.Sm2Utils;
import vendor.smcrypto.core.algorithm.Sm4Cipher;
import vendor.smcrypto.core.algorithm.SmCipherParams;
import vendor.smcrypto.core.algorithm.SmContext;
import vendor.smcrypto.core.algorithm.SmVerifyResult;

public class CryptoTest {

    static final byte[] MSG = "签名原文 message".getBytes();

    @BeforeClass
    public static void provider() {
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void sm3AndSm4Vectors() throws Exception {
        // GB/T 32905 64-byte vector
        byte[] abcd = "abcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcdabcd".getBytes();
        SM3Digest sm3 = new SM3Digest();
        byte[] out = new byte[32];
        sm3.update(abcd, 0, abcd.length);
        sm3.doFinal(out, 0);
        assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732", Hex.toHexString(out));

        // GB/T 32907 vector: key = plaintext
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        SmCipherParams p = new SmCipherParams();
        Sm4Cipher sm4 = new Sm4Cipher();
        sm4.initEncrypt(p, key);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(sm4.crypt(p, key)));

        // CBC against BC's own mode; the padded form adds a whole block and strips it again
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        byte[] data = Hex.decode("0123456789abcdeffedcba98765432100123456789abcdeffedcba9876543210");
        CBCModeCipher cbc = CBCBlockCipher.newInstance(new SM4Engine());
        cbc.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] expected = new byte[32];
        cbc.processBlock(data, 0, expected, 0);
        cbc.processBlock(data, 16, expected, 16);
        assertArrayEquals(expected, sm4.crypt(p, iv.clone(), data));
        p.padded = true;
        byte[] padded = sm4.crypt(p, iv.clone(), data);
        assertEquals(48, padded.length);
        sm4.initDecrypt(p, key);
        assertArrayEquals(data, sm4.crypt(p, iv.clone(), padded));

        // TextCipher: SM4-ECB with padding under the text key, Base64
        TextCipher text = new TextCipher();
        text.setSecretKey("0123456789abcdef");
        text.setHexEncoding(false);
        String enc = text.encryptText("密钥 tag");
        sm4.initDecrypt(p, "0123456789abcdef".getBytes());
        assertEquals("密钥 tag", new String(sm4.crypt(p, Base64.decode(enc)), "UTF-8"));
        assertEquals("密钥 tag", text.decryptText(enc));
        text.setSecretKey("fedcba9876543210");
        assertNull(text.decryptText(enc));
    }

    @Test
    public void sm2PrivateKeyWithoutItsPublicPoint() throws Exception {
        byte[] der = new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, Sm2PublicKey.curveOid),
                new Sm2PrivateKeyStructure(BigInteger.TEN, null, null)).getEncoded();
        Sm2PrivateKey key = Sm2PrivateKey.parseDer(der);
        assertEquals(BigInteger.TEN, key.privateExponent);
        assertArrayEquals(der, key.getEncoded());
        assertEquals("PKCS#8", key.getFormat());
    }

    @Test
    public void sm2SignatureAndEncryption() throws Exception {
        KeyPair kp = sm2KeyPair();
        byte[] pub = ((ECPublicKey) kp.getPublic()).getQ().getEncoded(false);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initSign(kp.getPrivate());
        bc.update(MSG);
        Sm2SignatureStructure rs = Sm2SignatureStructure.fromDer(bc.sign());

        SmContext ctx = SmContext.getInstance();
        SmVerifyResult result = new SmVerifyResult();
        ctx.verify(ctx.digest(pub, MSG), ctx.curve.decodePoint(pub), rs.rComponent, rs.sComponent, result);
        assertEquals(rs.rComponent, result.v);
        ctx.verify(ctx.digest(pub, "other".getBytes()), ctx.curve.decodePoint(pub), rs.rComponent, rs.sComponent, result);
        assertNotEquals(rs.rComponent, result.v);

        byte[] d = ((ECPrivateKey) kp.getPrivate()).getD().toByteArray();
        byte[] cipher = Sm2Utils.encrypt(pub, MSG);
        assertEquals(65 + MSG.length + 32, cipher.length);
        assertArrayEquals(MSG, Sm2Utils.decrypt(d, cipher));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(false, new ECPrivateKeyParameters(((ECPrivateKey) kp.getPrivate()).getD(), new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"))));
        assertArrayEquals(MSG, engine.processBlock(cipher, 0, cipher.length));
        cipher[cipher.length - 1] ^= 1;
        assertNull(Sm2Utils.decrypt(d, cipher));
    }

    @Test
    public void csrForSm2AndRsa() throws Exception {
        KeyPair sm2 = sm2KeyPair();
        byte[] pub = ((ECPublicKey) sm2.getPublic()).getQ().getEncoded(false);
        CsrBuilder csr = CsrBuilder.create("CN=张三,O=Torromex,C=CN", "SM3", Sm2PublicKey.fromBytes65(pub));
        byte[] e = csr.getSignDigest();
        assertEquals(32, e.length);
        csr.setSignature(sm2Sign(((ECPrivateKey) sm2.getPrivate()).getD(), e));
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr.getEncoded());
        assertTrue(request.verify());
        assertEquals("1.2.156.10197.1.501", request.getSignatureAlgorithm().getAlgorithm().getId());

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair rsa = gen.generateKeyPair();
        csr = CsrBuilder.create(new X500Name("CN=rsa"), "SHA256", new RsaPublicKeyWrapper((RSAPublicKey) rsa.getPublic()));
        csr.setSignature(rsaSign(rsa, csr.getSignDigest()));
        request = new PKCS10CertificationRequest(csr.getEncoded());
        assertTrue(request.verify());
        assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, request.getSignatureAlgorithm().getAlgorithm());
    }

    @Test
    public void detachedPkcs7SignAndVerify() throws Exception {
        KeyPair sm2 = sm2KeyPair();
        SmCertificate sm2Cert = selfSigned(sm2, "SM3withSM2", GMObjectIdentifiers.sm2sign_with_sm3);
        byte[] pub = ((ECPublicKey) sm2.getPublic()).getQ().getEncoded(false);
        assertArrayEquals(pub, ((Sm2PublicKey) sm2Cert.getPublicKey()).toUncompressed());
        BigInteger d = ((ECPrivateKey) sm2.getPrivate()).getD();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair rsa = gen.generateKeyPair();
        SmCertificate rsaCert = selfSigned(rsa, "SHA256withRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);

        // SM2 with signed attributes, SM2 over the content itself (its input is the caller's SM3(Z || msg)), RSA
        Sm2Verifier[] signers = {new Sm2Verifier(null, new SmCertificate[]{sm2Cert}, "SM3", new Date()),
                new Sm2Verifier(null, new SmCertificate[]{sm2Cert}, null, "SM3", new Date(), false),
                new Sm2Verifier(null, new SmCertificate[]{rsaCert}, "SHA256", new Date())};
        for (Sm2Verifier signer : signers) {
            signer.update(MSG);
            byte[] input = signer.getSignInput();
            byte[] p7 = signer.buildSignedData(signer == signers[2] ? rsaSign(rsa, input) : sm2Sign(d, input));
            if (signer == signers[1]) {
                assertArrayEquals(SmContext.getInstance().digest(pub, MSG), input);
            }
            assertTrue(verify(p7, MSG));
            byte[] changed = MSG.clone();
            changed[0] ^= 1;
            assertFalse(verify(p7, changed));
            p7[p7.length - 1] ^= 1;
            assertFalse(verify(p7, MSG));
        }
    }

    static boolean verify(byte[] p7, byte[] content) {
        Sm2Verifier verifier = new Sm2Verifier(p7);
        verifier.update(content);
        return verifier.verify();
    }

    static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
        gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        return gen.generateKeyPair();
    }

    /** the co-signature of e, as the server and the device together give it: DER (r, s) */
    static byte[] sm2Sign(BigInteger d, byte[] e) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        BigInteger n = curve.getN();
        BigInteger k = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        BigInteger r = new BigInteger(1, e).add(curve.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
        BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        return Sm2SignatureStructure.of(r, s).toDer();
    }

    /** raw RSA over the PKCS#1 type 1 padded DigestInfo */
    static byte[] rsaSign(KeyPair rsa, byte[] digestInfo) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsa.getPrivate());
        return cipher.doFinal(digestInfo);
    }

    static SmCertificate selfSigned(KeyPair kp, String algorithm, ASN1ObjectIdentifier oid) throws Exception {
        AlgorithmIdentifier alg = oid.equals(GMObjectIdentifiers.sm2sign_with_sm3) ? new AlgorithmIdentifier(oid) : new AlgorithmIdentifier(oid, DERNull.INSTANCE);
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(7));
        gen.setIssuer(new X500Name("CN=signer"));
        gen.setSubject(new X500Name("CN=signer"));
        gen.setStartDate(new Time(new Date()));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        gen.setSignature(alg);
        TBSCertificate tbs = gen.generateTBSCertificate();
        Signature signature = Signature.getInstance(algorithm, "BC");
        signature.initSign(kp.getPrivate());
        signature.update(tbs.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(signature.sign()));
        return SmCertificate.getInstance(new DERSequence(v).getEncoded());
    }
}
