/*
 * Holds a point as two 32-byte coordinates and converts it to and from a 64-byte form, with X at
 * offset 0 and Y at 32, so the byte-array constructor and toBytes are inverses.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public class EccPoint {
    private byte[] x;
    private byte[] y;
    EccPoint()
    {

    }
    EccPoint(byte[] pointData) throws Exception
    {
        // Longer input is accepted and any bytes past offset 64 are dropped.
        if(pointData.length < 64)
        {
            throw new Exception("EccPoint data length too small");
        }
        byte[] xTemp = new byte[32];
        byte[] yTemp = new byte[32];
        System.arraycopy(pointData, 0, xTemp, 0, 32);
        System.arraycopy(pointData, 32, yTemp, 0, 32);
        setX(xTemp);
        setY(yTemp);
    }

    public void setX(byte[]x)
    {
        this.x = x;
    }
    public byte[] getX()
    {
        return this.x;
    }

    public void setY(byte[]y)
    {
        this.y = y;
    }
    public byte[] getY()
    {
        return this.y;
    }

    public byte[] toBytes()
    {
        byte[] transData = new byte[64];
        // Each coordinate must be set and at least 32 bytes long, or arraycopy throws.
        System.arraycopy(x, 0, transData, 0, 32);
        System.arraycopy(y, 0, transData, 32, 32);

        return transData;
    }
}
