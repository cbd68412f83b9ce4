/*
 * Holds an SM2 private key as a private exponent plus a public key object, built from a parsed
 * private key structure. parseDer unwraps PKCS#8 DER into that structure; getEncoded rebuilds a
 * new structure from the current fields and returns it bare or inside PrivateKeyInfo, depending on
 * encodingForm, with getFormat reporting the matching name.
 */
package app.crypto.sm2;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;

public class Sm2PrivateKey implements PrivateKey {

    public BigInteger privateExponent;
    public Sm2PublicKey publicKey;

    // 2 encodes the bare private key structure, any other value a PrivateKeyInfo
    public int encodingForm;

    public Sm2PrivateKey(Sm2PrivateKeyStructure privateKeyStructure) {
        privateExponent = privateKeyStructure.getPrivateNumber();
        ASN1BitString point = privateKeyStructure.getPublicKey();
        // A structure without a [1] public key still gets an Sm2PublicKey with both coordinates
        // null, so this constructor never leaves publicKey null.
        publicKey = point != null ? new Sm2PublicKey(new Sm2PointStructure(point)) : new Sm2PublicKey(null, null);
    }

    public static Sm2PrivateKey parseDer(byte[] der) throws IOException {
        // Expects PKCS#8 PrivateKeyInfo DER whose inner key is a SEQUENCE, otherwise getInstance
        // or the cast fails; encodingForm stays 0, so the result re-encodes as PKCS#8.
        PrivateKeyInfo priInfo = PrivateKeyInfo.getInstance(new ASN1InputStream(der).readObject());
        ASN1Sequence sequence = (ASN1Sequence) priInfo.parsePrivateKey();

        return new Sm2PrivateKey(new Sm2PrivateKeyStructure(sequence));
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public byte[] getEncoded() {
        // The point is included only when both coordinates are set; otherwise the [1] field is
        // left out.
        ASN1BitString point = (publicKey.xCoord != null && publicKey.yCoord != null) ? new DERBitString(new Sm2PointStructure(publicKey.xCoord, publicKey.yCoord).encodeUncompressed()) : null;
        ASN1Object structure = new Sm2PrivateKeyStructure(privateExponent, point, null);
        try {
            if (encodingForm == 2) {
                return structure.getEncoded(ASN1Encoding.DER);
            } else {
                PrivateKeyInfo priInfo = new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, Sm2PublicKey.curveOid), structure.toASN1Primitive());
                return priInfo.getEncoded(ASN1Encoding.DER);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return encodingForm == 2 ? "RAW" : "PKCS#8";
    }


}
