package app.crypto.core.pkcs7;

import app.crypto.oid.DigestAlgorithms;
import app.crypto.oid.GmOids;
import app.crypto.sm2.Sm2SignatureStructure;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

import vendor.smcrypto.core.algorithm.SmContext;
import vendor.smcrypto.core.algorithm.SmVerifyResult;

/**
 * PKCS#7 detached SignedData whose signature value is computed outside (co-signing), and its verification.
 * SM3 digests give an SM2 signed data with the GM/T 0010 OIDs, other digests an RSA PKCS#7.
 */
public class Sm2Verifier {

    private final Certificate[] certs;
    private final String digestAlg;
    private Date signingTime;
    private final boolean withAttributes;
    private ASN1Set attributes;
    private SignerInfo signerInfo;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public Sm2Verifier(PrivateKey privateKey, java.security.cert.Certificate[] certs, String digestAlg, Date signingTime) throws CertificateEncodingException {
        this(privateKey, certs, null, digestAlg, signingTime, true);
    }

    /** withAttributes false: the signature covers the content itself, no signed attributes */
    public Sm2Verifier(PrivateKey privateKey, java.security.cert.Certificate[] certs, CRL[] crls, String digestAlg, Date signingTime, boolean withAttributes) throws CertificateEncodingException {
        this.certs = new Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            this.certs[i] = Certificate.getInstance(certs[i].getEncoded());
        }
        this.digestAlg = digestAlg;
        this.signingTime = signingTime;
        this.withAttributes = withAttributes;
    }

    /** reads an encoded signed data to verify; the detached content is given with update */
    public Sm2Verifier(byte[] signedData) {
        SignedData data;
        try {
            data = SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(signedData)).getContent());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        certs = new Certificate[]{Certificate.getInstance(data.getCertificates().getObjectAt(0))};
        signerInfo = SignerInfo.getInstance(data.getSignerInfos().getObjectAt(0));
        digestAlg = DigestAlgorithms.toName(signerInfo.getDigestAlgorithm().getAlgorithm());
        attributes = signerInfo.getAuthenticatedAttributes();
        withAttributes = attributes != null;
    }

    public void update(byte[] data) {
        content.write(data, 0, data.length);
    }

    /** the bytes the signer signs: SM2 e = SM3(Z || X), RSA DigestInfo(H(X)); X = DER signed attributes or the content */
    public byte[] getSignInput() throws IOException {
        return signInput(certs[0].getSubjectPublicKeyInfo(), digestAlg, signedBytes());
    }

    public byte[] buildSignedData(byte[] signature) throws IOException {
        boolean sm2 = isSm2(digestAlg);
        AlgorithmIdentifier digestId = sm2 ? new AlgorithmIdentifier(GmOids.sm3Oid) : new AlgorithmIdentifier(DigestAlgorithms.toOid(digestAlg), DERNull.INSTANCE);
        AlgorithmIdentifier signatureId = sm2 ? new AlgorithmIdentifier(GmOids.sm2SubOid1) : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        Certificate cert = certs[0];
        SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue()),
                digestId, withAttributes ? attributes() : null, signatureId, new DEROctetString(signature), null);
        SignedData data = new SignedData(new ASN1Integer(1), new DERSet(digestId), new ContentInfo(dataOid(), null),
                new DERSet(certs), null, new DERSet(signer));
        return new ContentInfo(sm2 ? GmOids.gmPkiOid : PKCSObjectIdentifiers.signedData, data).getEncoded(ASN1Encoding.DER);
    }

    public boolean verify() {
        try {
            if (withAttributes) {
                byte[] messageDigest = null;
                for (int i = 0; i < attributes.size(); i++) {
                    Attribute attribute = Attribute.getInstance(attributes.getObjectAt(i));
                    if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attribute.getAttrType())) {
                        messageDigest = ASN1OctetString.getInstance(attribute.getAttributeValues()[0]).getOctets();
                    }
                }
                if (!Arrays.areEqual(messageDigest, digest(digestAlg, content.toByteArray()))) {
                    return false;
                }
            }
            SubjectPublicKeyInfo key = certs[0].getSubjectPublicKeyInfo();
            byte[] input = signInput(key, digestAlg, signedBytes());
            byte[] signature = signerInfo.getEncryptedDigest().getOctets();
            if (isSm2(digestAlg)) {
                Sm2SignatureStructure rs = Sm2SignatureStructure.fromDer(signature);
                SmContext ctx = SmContext.getInstance();
                SmVerifyResult result = new SmVerifyResult();
                ctx.verify(input, ctx.curve.decodePoint(key.getPublicKeyData().getBytes()), rs.rComponent, rs.sComponent, result);
                return rs.rComponent.equals(result.v);
            }
            RSAPublicKey rsaKey = RSAPublicKey.getInstance(key.parsePublicKey());
            PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(false, new RSAKeyParameters(false, rsaKey.getModulus(), rsaKey.getPublicExponent()));
            return Arrays.constantTimeAreEqual(input, rsa.processBlock(signature, 0, signature.length));
        } catch (Exception e) {
            return false;
        }
    }

    /** SM2: 32-byte e = SM3(Z || data); others: DER DigestInfo of the digest, to be PKCS#1-padded by the caller */
    public static byte[] signInput(SubjectPublicKeyInfo key, String digestAlg, byte[] data) throws IOException {
        if (isSm2(digestAlg)) {
            return SmContext.getInstance().digest(key.getPublicKeyData().getBytes(), data);
        }
        AlgorithmIdentifier digestId = new AlgorithmIdentifier(DigestAlgorithms.toOid(digestAlg), DERNull.INSTANCE);
        return new DigestInfo(digestId, digest(digestAlg, data)).getEncoded(ASN1Encoding.DER);
    }

    private static boolean isSm2(String digestAlg) {
        return "SM3".equalsIgnoreCase(digestAlg);
    }

    private static byte[] digest(String digestAlg, byte[] data) throws IOException {
        if (isSm2(digestAlg)) {
            byte[] out = new byte[32];
            SM3Digest sm3 = new SM3Digest();
            sm3.update(data, 0, data.length);
            sm3.doFinal(out, 0);
            return out;
        }
        try {
            return MessageDigest.getInstance(DigestAlgorithms.normalizeDigestName(digestAlg)).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private ASN1ObjectIdentifier dataOid() {
        return isSm2(digestAlg) ? GmOids.gmDataOid : PKCSObjectIdentifiers.data;
    }

    private byte[] signedBytes() throws IOException {
        return withAttributes ? attributes().getEncoded(ASN1Encoding.DER) : content.toByteArray();
    }

    /** contentType, signingTime and messageDigest, made once the content is complete */
    private ASN1Set attributes() throws IOException {
        if (attributes == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(dataOid())));
            v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime, new DERSet(new Time(signingTime))));
            v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(digest(digestAlg, content.toByteArray())))));
            attributes = new DERSet(v);
        }
        return attributes;
    }
}
