// Stand-in for the CA behind the platform and the co-signing server: a test SM2 CA and RSA CA (BouncyCastle).
package stubs.server;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;

/**
 * Stands in for the certificate authority behind the mobile shield platform and the co-signing server
 * (an SM2 CA signing SM3withSM2 and an RSA CA signing SHA256withRSA, both made at start), plus the SM2 arithmetic
 * the server half needs. Certificates carry a CRL distribution point, as the SDK's certificate display reads one.
 */
final class Ca {

    static final Provider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2);

    private final KeyPair sm2Ca;
    private final KeyPair rsaCa;
    final X509Certificate sm2Root;
    final X509Certificate rsaRoot;
    private final String crlUrl;
    final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();

    Ca(String crlUrl) throws Exception {
        this.crlUrl = crlUrl;
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BC);
        ec.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        sm2Ca = ec.generateKeyPair();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048, RANDOM);
        rsaCa = rsa.generateKeyPair();
        sm2Root = root(sm2Ca, "CN=Test SM2 CA,O=stubs,C=CN", "SM3WITHSM2");
        rsaRoot = root(rsaCa, "CN=Test RSA CA,O=stubs,C=CN", "SHA256WITHRSA");
    }

    private static X509Certificate root(KeyPair kp, String dn, String alg) throws Exception {
        X500Name name = new X500Name(dn);
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(name, serial(), new Date(), years(10), name,
                SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        return cert(b.build(new JcaContentSignerBuilder(alg).setProvider(BC).build(kp.getPrivate())));
    }

    static boolean isSm2(SubjectPublicKeyInfo spki) {
        return X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm());
    }

    /** Issues a certificate for the key; an SM2 key gets the SM2 CA, an RSA key the RSA CA. */
    X509Certificate issue(String subject, SubjectPublicKeyInfo spki, boolean encryption, int validYears) throws Exception {
        boolean sm2 = isSm2(spki);
        X509Certificate issuer = sm2 ? sm2Root : rsaRoot;
        PrivateKey key = (sm2 ? sm2Ca : rsaCa).getPrivate();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
                serial(), new Date(), years(validYears), new X500Name(subject), spki);
        b.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(encryption
                ? KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        GeneralName crl = new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl);
        b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[]{
                new DistributionPoint(new DistributionPointName(new GeneralNames(crl)), null, null)}));
        return cert(b.build(new JcaContentSignerBuilder(sm2 ? "SM3WITHSM2" : "SHA256WITHRSA").setProvider(BC).build(key)));
    }

    /** Issues the certificate a PKCS#10 request asks for, after checking its signature. */
    X509Certificate issue(byte[] csrDer, String subject, boolean encryption, int validYears) throws Exception {
        if (!csrValid(csrDer)) {
            throw new IllegalArgumentException("CSR signature does not verify");
        }
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(csrDer);
        return issue(subject != null ? subject : csr.getSubject().toString(), csr.getSubjectPublicKeyInfo(), encryption, validYears);
    }

    static boolean csrValid(byte[] csrDer) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(csrDer);
        return csr.isSignatureValid(verifier(csr.getSubjectPublicKeyInfo()));
    }

    static String subjectOf(byte[] csrDer) throws Exception {
        return new PKCS10CertificationRequest(csrDer).getSubject().toString();
    }

    static SubjectPublicKeyInfo csrKey(byte[] csrDer) throws Exception {
        return new PKCS10CertificationRequest(csrDer).getSubjectPublicKeyInfo();
    }

    /** Was this certificate issued by one of the two CAs, is it in its validity period and not revoked? */
    boolean trusts(X509CertificateHolder cert) throws Exception {
        X509Certificate issuer = isSm2(cert.getSubjectPublicKeyInfo()) ? sm2Root : rsaRoot;
        return cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(issuer))
                && cert.isValidOn(new Date()) && !revoked.contains(cert.getSerialNumber());
    }

    /**
     * PKCS#7 SignedData check of the signature gateway: every signer verifies, its certificate comes from this CA,
     * and the signed content (attached, or detached) is exactly {@code original}.
     */
    boolean verifyPkcs7(byte[] p7, byte[] original) {
        try {
            CMSSignedData sd = new CMSSignedData(p7);
            if (sd.getSignedContent() != null && !Arrays.equals((byte[]) sd.getSignedContent().getContent(), original)) {
                return false;
            }
            sd = new CMSSignedData(new CMSProcessableByteArray(original), p7);
            if (sd.getSignerInfos().size() == 0) {
                return false;
            }
            for (SignerInformation si : sd.getSignerInfos()) {
                @SuppressWarnings("unchecked")
                java.util.Collection<X509CertificateHolder> certs = sd.getCertificates().getMatches(si.getSID());
                if (certs.isEmpty() || !trusts(certs.iterator().next())) {
                    return false;
                }
                X509CertificateHolder cert = certs.iterator().next();
                if (!(isSm2(cert.getSubjectPublicKeyInfo()) ? sm2SignerVerifies(si, cert, original)
                        : si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An SM2 signer (SM3 digest) checked directly, whichever of the GM/T 0010 OIDs (sm2-1, SM3withSM2,
     * ecPublicKey) names its signature algorithm: the messageDigest attribute, then the SM2 signature (ID
     * 1234567812345678) over the signed attributes, or over the content when there are none.
     */
    private static boolean sm2SignerVerifies(SignerInformation si, X509CertificateHolder cert, byte[] content) throws Exception {
        byte[] signed = content;
        if (si.getSignedAttributes() != null) {
            Attribute md = si.getSignedAttributes().get(CMSAttributes.messageDigest);
            SM3Digest sm3 = new SM3Digest();
            byte[] digest = new byte[32];
            sm3.update(content, 0, content.length);
            sm3.doFinal(digest, 0);
            if (md == null || !Arrays.equals(ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets(), digest)) {
                return false;
            }
            signed = si.getEncodedSignedAttributes();
        }
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()), DOMAIN));
        signer.update(signed, 0, signed.length);
        return signer.verifySignature(si.getSignature());
    }

    static ContentVerifierProvider verifier(SubjectPublicKeyInfo spki) throws Exception {
        return new JcaContentVerifierProviderBuilder().setProvider(BC).build(spki);
    }

    static X509Certificate cert(X509CertificateHolder holder) throws Exception {
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
    }

    static BigInteger serial() {
        return new BigInteger(63, RANDOM).setBit(62);
    }

    static Date years(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, n);
        return c.getTime();
    }

    // ---- SM2 arithmetic (points travel as X||Y, 64 bytes; scalars as 32 bytes big-endian) ----

    static ECPoint point(byte[] xy) {
        if (xy == null || xy.length != 64) {
            throw new IllegalArgumentException("point must be 64 bytes");
        }
        byte[] enc = new byte[65];
        enc[0] = 4;
        System.arraycopy(xy, 0, enc, 1, 64);
        return SM2.getCurve().decodePoint(enc);
    }

    static byte[] xy(ECPoint p) {
        return Arrays.copyOfRange(p.normalize().getEncoded(false), 1, 65);
    }

    static byte[] b32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    /** A random scalar in [1, n-1]. */
    static BigInteger scalar() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), RANDOM);
    }

    static SubjectPublicKeyInfo sm2Spki(ECPoint p) {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
                p.normalize().getEncoded(false));
    }

    static SubjectPublicKeyInfo rsaSpki(BigInteger n, BigInteger e) throws Exception {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE),
                new RSAPublicKey(n, e));
    }

    /**
     * Finishes an SM2 decryption from d*C1: {@code xyC3C2} is x(32)||y(32)||C3(32)||C2; null when C3 does not match.
     */
    static byte[] sm2Finish(ECPoint dC1, byte[] xyC3C2) {
        byte[] xy = xy(dC1);
        byte[] c2 = Arrays.copyOfRange(xyC3C2, 96, xyC3C2.length);
        byte[] m = new byte[c2.length];
        SM3Digest sm3 = new SM3Digest();
        byte[] t = new byte[32];
        for (int i = 0, ct = 1; i < m.length; ct++) {
            sm3.update(xy, 0, 64);
            sm3.update(new byte[]{(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct}, 0, 4);
            sm3.doFinal(t, 0);
            for (int j = 0; j < 32 && i < m.length; j++, i++) {
                m[i] = (byte) (c2[i] ^ t[j]);
            }
        }
        byte[] c3 = new byte[32];
        sm3.update(xy, 0, 32);
        sm3.update(m, 0, m.length);
        sm3.update(xy, 32, 32);
        sm3.doFinal(c3, 0);
        return Arrays.equals(c3, Arrays.copyOfRange(xyC3C2, 64, 96)) ? m : null;
    }

    /** x(32)||y(32)||C3||C2 from a C1C3C2 ciphertext given as DER SM2Cipher or 04||x||y||C3||C2. */
    static byte[] xyC3C2(byte[] cipher) {
        if (cipher[0] == 0x30) {
            org.bouncycastle.asn1.ASN1Sequence s = org.bouncycastle.asn1.ASN1Sequence.getInstance(cipher);
            byte[] c2 = DEROctetString.getInstance(s.getObjectAt(3)).getOctets();
            byte[] out = new byte[96 + c2.length];
            System.arraycopy(b32(ASN1Integer.getInstance(s.getObjectAt(0)).getValue()), 0, out, 0, 32);
            System.arraycopy(b32(ASN1Integer.getInstance(s.getObjectAt(1)).getValue()), 0, out, 32, 32);
            System.arraycopy(DEROctetString.getInstance(s.getObjectAt(2)).getOctets(), 0, out, 64, 32);
            System.arraycopy(c2, 0, out, 96, c2.length);
            return out;
        }
        if (cipher[0] != 4) {
            throw new IllegalArgumentException("SM2 cipher must be DER or start with 04");
        }
        return Arrays.copyOfRange(cipher, 1, cipher.length);
    }

    /** SM2 encryption (C1C3C2) of {@code m} for the point P, as the DER SM2Cipher SEQUENCE{x, y, C3, C2}. */
    static byte[] sm2EncryptDer(ECPoint p, byte[] m) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(p, DOMAIN), RANDOM));
        byte[] c = engine.processBlock(m, 0, m.length);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
        v.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
        v.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
        return new DERSequence(v).getEncoded();
    }
}
