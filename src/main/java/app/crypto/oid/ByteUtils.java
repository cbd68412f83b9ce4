/*
 * Converts between byte arrays, hex strings, ints, longs and BigInteger values through static
 * helpers that share no state. The int and long encoders write the least significant byte first.
 * toFixed32Bytes pads or trims a BigInteger's two's-complement bytes to exactly 32.
 */
package app.crypto.oid;

import java.math.BigInteger;

public class ByteUtils {

    /**
     * Returns the character's position in the upper-case digit string, so 'A' gives 10; hexToBytes
     * upper-cases its input before calling this.
     */
    public static byte hexDigitValue(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * When the first byte has its top bit set, a zero byte is put in front so the value reads as
     * unsigned: {0xFF} gives 255 instead of -1.
     */
    public static BigInteger toBigInteger(byte[] bb) {
        if (bb[0] < 0) {
            byte[] bb2 = new byte[bb.length + 1];
            bb2[0] = 0;
            System.arraycopy(bb, 0, bb2, 1, bb.length);
            return new BigInteger(bb2);
        } else {
            return new BigInteger(bb);
        }
    }

    /**
     * The least significant byte goes first, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01};
     * bytesToIntLE reverses this.
     */
    public static byte[] intToBytesLE(int i) {
        byte[] ab = new byte[4];
        ab[0] = (byte) (i >> 0 & 0xff);
        ab[1] = (byte) (i >> 8 & 0xff);
        ab[2] = (byte) (i >> 16 & 0xff);
        ab[3] = (byte) (i >> 24 & 0xff);
        return ab;
    }

    public static int bytesToIntLE(byte[] ab) {
        int i = 0;
        // Masking with 0xff stops sign extension, so byte 0x80 adds 128 instead of filling the
        // high bits with ones.
        i |= (ab[0] & 0xff) << 0;
        i |= (ab[1] & 0xff) << 8;
        i |= (ab[2] & 0xff) << 16;
        i |= (ab[3] & 0xff) << 24;
        return i;
    }

    public static byte[] longToBytesLE(long i) {
        byte[] ab = new byte[8];
        for (int k = 0; k < 8; k++) {
            int offset = k * 8;
            long l = i >> offset;
            ab[k] = (byte) (l & 0xff);
        }
        return ab;
    }

    public static byte[] hexToBytes(String hexStr) {
        if(hexStr==null||hexStr.equals("")){
            return null;
        }
        String src = hexStr.toUpperCase();
        // The length is halved with truncation, so a trailing odd character is never read.
        byte[] bytes = new byte[src.length()/2];
        char[] chars = src.toCharArray();

        for(int i=0;i<bytes.length;i++){
            // The high digit is shifted four bits and OR'd with the low digit, so "0A" gives 0<<4
            // | 10 = 10.
            int intVal = hexDigitValue(chars[i*2])<<4 | hexDigitValue(chars[i*2+1]);
            bytes[i] = (byte)(intVal&0XFF);
        }
        return bytes;
    }

    public static byte[] toFixed32Bytes(BigInteger bi){
        if(bi==null){
            return null;
        }
        byte[] rtn = null;

        // toByteArray returns 33 bytes when a 32-byte magnitude has its top bit set and a sign
        // byte is added; dropping that byte keeps the 32 value bytes.
        if(bi.toByteArray().length==33){
            rtn = new byte[32];
            System.arraycopy(bi.toByteArray(),1,rtn,0,32);
        } else if (bi.toByteArray().length==32) {
            rtn = bi.toByteArray();
        } else {
            // Shorter values are right-aligned, so 1 becomes 31 zero bytes followed by 0x01.
            rtn = new byte[32];
            for(int i=0;i<32-bi.toByteArray().length;i++){
                rtn[i] = 0;
            }
            System.arraycopy(bi.toByteArray(),0,rtn,32-bi.toByteArray().length,bi.toByteArray().length);
        }
        return rtn;
    }

    public static String bytesToHex(byte[] b) {
        if (b!=null) {
            String ret = "";
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                ret += hex;
            }
            return ret.toUpperCase();
        }else
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
    }

    public static byte[] parseHexBytes(String str){
        if(str.length()%2!=0){
            throw new IllegalArgumentException();
        }

        char[] chars = str.toCharArray();
        int k=0;
        byte[] bytes = new byte[str.length()/2];
        String cur = "";
        for(int i=0;i<str.length();){
            // The two increments run left to right, reading characters i and i+1 and moving i
            // forward by two; parseInt accepts either case.
            cur = ""+chars[i++]+chars[i++];
            int curInt = Integer.parseInt(cur,16) & 0xFF;
            bytes[k++] = (byte) curInt;
        }

        return bytes;
    }
}
