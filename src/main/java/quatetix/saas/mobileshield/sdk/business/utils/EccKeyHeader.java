/*
 * Builds a fixed 68-byte record from a version and two 32-byte public coordinates: set all three,
 * then call toBytes, which writes the version at offset 0, X at 4 and Y at 36.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public class EccKeyHeader {
    private int version;
    private byte[] publicX;
    private byte[] publicY;
    EccKeyHeader()
    {

    }
    public void setVersion(int version) {
        this.version = version;
    }

    public void setPublicX(byte[] publicX) {
        this.publicX = publicX;
    }
    public byte[] toBytes() {
        // 4 + 32 + 32 = 68
        byte[] result = new byte[68];
        byte[] versionTemp = BusinessLocalPublicUtils.intToBytes(this.version);
        System.arraycopy(versionTemp, 0, result, 0, 4);
        // Only the first 32 bytes of each coordinate are copied; an unset or shorter array makes
        // arraycopy throw.
        System.arraycopy(publicX, 0, result, 4, 32);
        System.arraycopy(publicY, 0, result, 36, 32);
        return result;
    }

    public void setPublicY(byte[] publicY) {
        this.publicY = publicY;
    }
}
