package app.crypto.sm2;

import a.c.a.c2.j;
import a.c.a.g0;
import a.c.a.l;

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
        publicKey = new Sm2PublicKey(new Sm2PointStructure(privateKeyStructure.getParameters()));
    }

    public static Sm2PrivateKey parseDer(byte[] der) throws IOException {
        a.c.a.x1.g priInfo = a.c.a.x1.g.a(new a.c.a.e(der).o());
        l s = (l) priInfo.g();

        return new Sm2PrivateKey(new Sm2PrivateKeyStructure(s));
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public byte[] getEncoded() {
        g0 point = (publicKey.xCoord != null && publicKey.yCoord != null) ? new g0(new Sm2PointStructure(publicKey.xCoord, publicKey.yCoord)) : null;
        a.c.a.c r = new Sm2PrivateKeyStructure(privateExponent, point, null);
        if (encodingForm == 2) {
            return r.d();
        } else {
            a.c.a.x1.g priInfo = new a.c.a.x1.g(new a.c.a.b2.a_2(j.H, Sm2PublicKey.curveOid), r.a());
            return priInfo.d();
        }
    }

    @Override
    public String getFormat() {
        return "SM2 private key, " + privateExponent.bitLength() + "\n" + "  private exponent: " + privateExponent;
    }


}
