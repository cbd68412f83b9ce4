package app.crypto.sm2;

import app.crypto.oid.GmOids;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.X509CertificateObject;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;

/**
 * X.509 certificate whose SM2 subject key is returned as an {@link Sm2PublicKey}.
 */
public class SmCertificate extends X509CertificateObject {

    private final SubjectPublicKeyInfo keyInfo;

    public SmCertificate(Certificate certificate) throws CertificateParsingException {
        super(certificate);
        this.keyInfo = certificate.getSubjectPublicKeyInfo();
    }

    public static SmCertificate getInstance(byte[] der) throws IOException {
        try {
            return new SmCertificate(Certificate.getInstance(ASN1Primitive.fromByteArray(der)));
        } catch (IllegalArgumentException | CertificateParsingException e) {
            throw new IOException(e);
        }
    }

    @Override
    public PublicKey getPublicKey() {
        AlgorithmIdentifier alg = keyInfo.getAlgorithm();
        if (!GmOids.sm2Oid.equals(alg.getAlgorithm()) && !GmOids.sm2Oid.equals(alg.getParameters())) {
            return super.getPublicKey();
        }
        try {
            return new Sm2PublicKey(keyInfo.getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            return null;
        }
    }
}
