/*
 * Holds a key pair as a 4-byte type, a 32-byte private key and 32-byte public X and Y, in one
 * 100-byte layout: type at offset 0, private key at 4, X at 36, Y at 68. The byte-array
 * constructor parses that layout and toBytes writes it back, so the two round-trip. toEccPoint
 * passes the public half on as an EccPoint.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public class EccKeyPair {
    private int type;
    private byte[] privateKey;
    private byte[] publicX;
    private byte[] publicY;
    EccKeyPair()
    {
    }
    EccKeyPair(byte[] EccKeyPairData) throws Exception {
        // Only a minimum length is checked, so a 120-byte input is accepted and its last 20 bytes
        // are ignored.
        if(EccKeyPairData.length < 100) {
            throw new Exception("EccKeyPair data length too small");
        }
        // The fields get fresh buffers, so the object keeps no reference to the caller's array.
        byte[] typeTemp = new byte[4];
        byte[] privateKeyTemp = new byte[32];
        byte[] publicXTemp = new byte[32];
        byte[] publicYTemp = new byte[32];
        System.arraycopy(EccKeyPairData, 0, typeTemp, 0, 4);
        System.arraycopy(EccKeyPairData, 4, privateKeyTemp, 0, 32);
        System.arraycopy(EccKeyPairData, 36, publicXTemp, 0, 32);
        System.arraycopy(EccKeyPairData, 68, publicYTemp, 0, 32);
        setType(BusinessLocalPublicUtils.byteToInt(typeTemp));
        setPrivateKey(privateKeyTemp);
        setPublicX(publicXTemp);
        setPublicY(publicYTemp);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] getPrivateKey() {
        return this.privateKey;
    }

    /**
     * The point receives these same arrays, not copies, so changing one changes the other.
     */
    public EccPoint toEccPoint() {
        EccPoint pointTemp = new EccPoint();
        pointTemp.setX(publicX);
        pointTemp.setY(publicY);
        return pointTemp;
    }

    public void setPublicX(byte[] publicX) {
        this.publicX = publicX;
    }

    public void setPublicY(byte[] publicY) {
        this.publicY = publicY;
    }
    public byte[] toBytes()
    {
        //4(type) + 32(private key) + 32 (x) + 32 (y) = 100
        byte[] transData = new byte[100];
        byte[] typeTemp = BusinessLocalPublicUtils.intToBytes(this.type);
        System.arraycopy(typeTemp, 0, transData, 0, 4);
        System.arraycopy(privateKey, 0, transData, 4, 32);
        System.arraycopy(publicX, 0, transData, 36, 32);
        System.arraycopy(publicY, 0, transData, 68, 32);
        return transData;
    }
}
