/*
 * Holds an SM2 curve point as two affine coordinates and converts them to and from byte forms. It
 * reads a prefixed bit string, writes a bare 64-byte octet string for ASN.1 output, and writes a
 * 65-byte uncompressed encoding.
 */
package app.crypto.sm2;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

import java.math.BigInteger;
import java.security.spec.ECPoint;

import static app.crypto.oid.ByteUtils.toBigInteger;
import static app.crypto.oid.ByteUtils.toFixed32Bytes;

public class Sm2PointStructure extends ASN1Object {

    private BigInteger xCoord;
    private BigInteger yCoord;

    public Sm2PointStructure(ASN1BitString octets) {

        // Byte 0 is skipped as the format prefix; x comes from bytes 1 to 32 and y from 33 to 64,
        // so the bit string needs at least 65 bytes.
        byte[] xyBytes = octets.getBytes();

        byte[] b = new byte[32];
        System.arraycopy(xyBytes, 1, b, 0, 32);
        this.xCoord = toBigInteger(b);
        System.arraycopy(xyBytes, 33, b, 0, 32);
        this.yCoord = toBigInteger(b);
    }

    public Sm2PointStructure(BigInteger xCoord, BigInteger yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }


    public Sm2PointStructure(ECPoint ecPoint) {
        this.xCoord = ecPoint.getAffineX();
        this.yCoord = ecPoint.getAffineY();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {

        // Unlike encodeUncompressed, no prefix byte is written: x fills bytes 0 to 31 and y bytes
        // 32 to 63.
        byte[] bytes = new byte[64];
        byte[] x = toFixed32Bytes(this.xCoord);
        byte[] y = toFixed32Bytes(this.yCoord);
        System.arraycopy(x, 0, bytes, 0, 32);
        System.arraycopy(y, 0, bytes, 32, 32);

        return new DEROctetString(bytes);
    }


    public byte[] encodeUncompressed() {
        byte[] bytes = new byte[65];
        // 0x04 marks the uncompressed point format, followed by x at 1 to 32 and y at 33 to 64.
        bytes[0] = 0x04;
        byte[] x = toFixed32Bytes(xCoord);
        byte[] y = toFixed32Bytes(yCoord);
        System.arraycopy(x, 0, bytes, 1, 32);
        System.arraycopy(y, 0, bytes, 33, 32);

        return bytes;
    }

    public BigInteger getXCoord() {
        return xCoord;
    }

    public BigInteger getYCoord() {
        return yCoord;
    }
}
