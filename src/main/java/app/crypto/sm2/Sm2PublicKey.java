/*
 * Represents an SM2 public key by its two affine coordinates and converts it to and from several
 * byte forms. Inputs can be a DER SubjectPublicKeyInfo whose key bits are parsed through
 * Sm2PointStructure, a bare 64-byte x followed by y, or a 65-byte prefixed point. Outputs mirror
 * the last two, plus a DER SubjectPublicKeyInfo from getEncoded. Both DER paths use the same
 * 65-byte point layout, so getEncoded output can be passed back to fromDer.
 */
package app.crypto.sm2;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.spec.ECPoint;

import static app.crypto.oid.ByteUtils.toBigInteger;
import static app.crypto.oid.ByteUtils.toFixed32Bytes;

/**
 * SM2 public key held as the affine coordinates of its point.
 */
public class Sm2PublicKey implements PublicKey {

    /**
     * Sent as the algorithm parameter next to id-ecPublicKey in getEncoded.
     */
    public static final ASN1ObjectIdentifier curveOid = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    /**
     * Public and mutable; every encoder reads them at call time, so changes appear in later
     * encodings.
     */
    public BigInteger xCoord;
    public BigInteger yCoord;

    static {
        new ASN1ObjectIdentifier("1.2.156.10197.1.301");
    }

    public Sm2PublicKey(Sm2PointStructure point) {
        this.xCoord = point.getXCoord();
        this.yCoord = point.getYCoord();
    }

    public Sm2PublicKey(BigInteger xCoord, BigInteger yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    public Sm2PublicKey(byte[] der) throws IOException {
        // Only the key bit string is used; the algorithm identifier and curve are not checked.
        SubjectPublicKeyInfo x509 = SubjectPublicKeyInfo.getInstance(new ASN1InputStream(der).readObject());
        Sm2PointStructure structure = new Sm2PointStructure(x509.getPublicKeyData());

        this.xCoord = structure.getXCoord();
        this.yCoord = structure.getYCoord();
    }

    public static Sm2PublicKey fromPoint(Sm2PointStructure point) {
        return new Sm2PublicKey(point);
    }

    public static Sm2PublicKey of(BigInteger xCoord, BigInteger yCoord) {
        return new Sm2PublicKey(xCoord, yCoord);
    }

    public static Sm2PublicKey fromDer(byte[] der) throws IOException {
        return new Sm2PublicKey(der);
    }

    public static Sm2PublicKey fromBytes64(byte[] bytes) {

        // Expects x in bytes 0 to 31 and y in bytes 32 to 63, the layout toRawBytes produces.
        if (bytes.length != 64) {
            throw new IllegalArgumentException("bytes lenth is not suit 64 bytes:" + bytes.length);
        }

        byte[] x = new byte[32];
        byte[] y = new byte[32];

        System.arraycopy(bytes, 0, x, 0, 32);
        System.arraycopy(bytes, 32, y, 0, 32);

        return of(toBigInteger(x), toBigInteger(y));
    }

    public static Sm2PublicKey fromBytes65(byte[] bytes) {

        if (bytes.length != 65) {
            throw new IllegalArgumentException("bytes lenth is not suit 65 bytes:" + bytes.length);
        }

        byte[] x = new byte[32];
        byte[] y = new byte[32];

        // Byte 0 is skipped without being checked, so any prefix value is accepted.
        System.arraycopy(bytes, 1, x, 0, 32);
        System.arraycopy(bytes, 33, y, 0, 32);

        return of(toBigInteger(x), toBigInteger(y));
    }

    public byte[] toUncompressed() {
        byte[] bytes = new byte[65];
        bytes[0] = 0x04;

        byte[] x = toFixed32Bytes(xCoord);
        byte[] y = toFixed32Bytes(yCoord);
        // Each coordinate is right-aligned, ending at offset 32 for x and 64 for y; a 32-byte x
        // lands at 1 to 32.
        System.arraycopy(x, 0, bytes, 33 - x.length, x.length);
        System.arraycopy(y, 0, bytes, 65 - y.length, y.length);

        return bytes;
    }

    public byte[] toRawBytes() {
        byte[] bytes = new byte[64];

        byte[] x = toFixed32Bytes(xCoord);
        byte[] y = toFixed32Bytes(yCoord);

        System.arraycopy(x, 0, bytes, 0, 32);
        System.arraycopy(y, 0, bytes, 32, 32);

        return bytes;
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public byte[] getEncoded() {
        ECPoint ecPoint = new ECPoint(xCoord, yCoord);
        // The key bits are the 65-byte uncompressed point, which the DER constructor reads back by
        // skipping the prefix byte.
        SubjectPublicKeyInfo x509 = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, curveOid), new Sm2PointStructure(ecPoint).encodeUncompressed());
        try {
            return x509.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding failure returns null rather than throwing, so callers must check for it.
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public String toString() {
        // The number after the name is the bit length of x.
        return "SM2 public key, " + xCoord.bitLength() + "\n" +
                "  x exponent: " + xCoord + "\n" +
                "  y exponent: " + yCoord;
    }
}
