/*
 * Turns RSA public key bytes into an RSAPublicKey and exposes it through the same interface by
 * forwarding each accessor to the held key. parseX509 reads a DER SubjectPublicKeyInfo through the
 * platform KeyFactory, while parseRaw cuts the modulus and exponent out of a fixed 516-byte block.
 */
package app.crypto.sm2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaPublicKeyWrapper implements RSAPublicKey {

    /**
     * Target of every accessor below; after the no-argument constructor it stays null until
     * assigned, and the accessors then throw NullPointerException.
     */
    public RSAPublicKey key;

    public RsaPublicKeyWrapper() {
    }

    public RsaPublicKeyWrapper(RSAPublicKey key) {
        this.key = key;
    }

    public static RsaPublicKeyWrapper parseX509(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(bytes);
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(encodedKeySpec);
        return new RsaPublicKeyWrapper(key);
    }

    public static RsaPublicKeyWrapper parseRaw(byte[] keyBytes) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

        RsaPublicKeyWrapper wrapper = new RsaPublicKeyWrapper();

        // The modulus always ends at offset 259 and the exponent at 515, so the input must be
        // exactly this size.
        if (keyBytes.length != 516) {
            throw new IOException("length err");
        }

        // Byte 1 gives the value length in 32-byte units: 8 yields 256 bytes, so n is read from
        // offsets 4 to 259 and e from 260 to 515; 4 yields 128 bytes, read from 132 and 388.
        int bytesLength = keyBytes[1] << 5;

        byte[] nBytes = new byte[bytesLength];
        byte[] eBytes = new byte[bytesLength];

        System.arraycopy(keyBytes, 260 - bytesLength, nBytes, 0, bytesLength);
        System.arraycopy(keyBytes, 516 - bytesLength, eBytes, 0, bytesLength);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Signum 1 keeps both values positive even when their top byte has the high bit set.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(1, nBytes), new BigInteger(1, eBytes));
        wrapper.key = (RSAPublicKey) keyFactory.generatePublic(keySpec);

        return wrapper;
    }

    @Override
    public String getAlgorithm() {
        return this.key.getAlgorithm();
    }

    @Override
    public byte[] getEncoded() {
        return this.key.getEncoded();
    }

    @Override
    public String getFormat() {
        return this.key.getFormat();
    }

    @Override
    public BigInteger getModulus() {
        return this.key.getModulus();
    }

    @Override
    public BigInteger getPublicExponent() {
        return this.key.getPublicExponent();
    }
}
