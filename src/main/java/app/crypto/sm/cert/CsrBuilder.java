package app.crypto.sm.cert;

import app.crypto.core.pkcs7.Sm2Verifier;
import app.crypto.oid.DigestAlgorithms;
import app.crypto.oid.KeyAlgorithms;
import app.crypto.oid.SignatureAlgorithms;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.security.PublicKey;

/**
 * PKCS#10 certificate request whose signature is computed outside (co-signing), for SM2 and RSA keys.
 */
public class CsrBuilder {

    private final CertificationRequestInfo info;
    private final String hashAlg;
    private final String keyAlg;
    private byte[] signature;

    private CsrBuilder(CertificationRequestInfo info, String hashAlg, String keyAlg) {
        this.info = info;
        this.hashAlg = hashAlg;
        this.keyAlg = keyAlg;
    }

    public static CsrBuilder create(String subject, String hashAlg, PublicKey publicKey) throws IOException {
        return create(new X500Name(subject), hashAlg, publicKey);
    }

    public static CsrBuilder create(X500Name subject, String hashAlg, PublicKey publicKey) throws IOException {
        SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        return new CsrBuilder(new CertificationRequestInfo(subject, keyInfo, new DERSet()), hashAlg, publicKey.getAlgorithm());
    }

    /** SM2: 32-byte e over the request info; RSA: its DigestInfo, PKCS#1-padded by the caller */
    public byte[] getSignDigest() throws IOException {
        return Sm2Verifier.signInput(info.getSubjectPublicKeyInfo(), hashAlg, info.getEncoded(ASN1Encoding.DER));
    }

    /** SM2: DER (r, s); RSA: the raw signature block */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getEncoded() throws IOException {
        ASN1ObjectIdentifier oid = SignatureAlgorithms.signatureOid(DigestAlgorithms.toOid(hashAlg), KeyAlgorithms.toOid(keyAlg));
        AlgorithmIdentifier signatureAlg = "RSA".equals(keyAlg) ? new AlgorithmIdentifier(oid, DERNull.INSTANCE) : new AlgorithmIdentifier(oid);
        return new CertificationRequest(info, signatureAlg, new DERBitString(signature)).getEncoded(ASN1Encoding.DER);
    }
}
