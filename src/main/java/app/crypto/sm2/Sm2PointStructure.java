package app.crypto.sm2;

import a.c.a.g0;
import a.c.a.u0;
import a.c.a.w0;

import java.math.BigInteger;
import java.security.spec.ECPoint;

import static app.crypto.util.BigIntegerUtil.toBigInteger;
import static app.crypto.util.BigIntegerUtil.toFixed32Bytes;

public class Sm2PointStructure extends a.c.a.c {

    private BigInteger xCoord;
    private BigInteger yCoord;

    public Sm2PointStructure(g0 octets) {

        byte[] xyBytes = octets.g();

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
    public u0 f() {

        byte[] bytes = new byte[64];
        byte[] x = toFixed32Bytes(this.xCoord);
        byte[] y = toFixed32Bytes(this.yCoord);
        System.arraycopy(x, 0, bytes, 0, 32);
        System.arraycopy(y, 0, bytes, 32, 32);

        return new w0(bytes);
    }


    public byte[] encodeUncompressed() {
        byte[] bytes = new byte[65];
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
