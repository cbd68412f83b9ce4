package vendor.smcrypto.core.algorithm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * SM2 曲线 sm2p256v1 的参数，Z 值计算与签名验证。
 */
public class SmContext {

    private static final SmContext instance = new SmContext();

    public static final byte[] defaultUserId = "1234567812345678".getBytes();

    private final X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
    public final ECCurve curve = params.getCurve();
    private final ECPoint g = params.getG();
    private final BigInteger n = params.getN();
    final ECDomainParameters domain = new ECDomainParameters(params);

    public static SmContext getInstance() {
        return instance;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) */
    public byte[] computeZ(byte[] userId, ECPoint publicKey) {
        SM3Digest sm3 = new SM3Digest();
        int entl = userId.length * 8;
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(userId, 0, userId.length);
        ECPoint p = publicKey.normalize();
        byte[][] parts = {curve.getA().getEncoded(), curve.getB().getEncoded(), g.getAffineXCoord().getEncoded(),
                g.getAffineYCoord().getEncoded(), p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()};
        for (byte[] part : parts) {
            sm3.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }

    /** e = SM3(Z || msg)，Z 取默认用户标识 */
    public byte[] digest(byte[] publicKey, byte[] msg) {
        byte[] z = computeZ(defaultUserId, curve.decodePoint(publicKey));
        SM3Digest sm3 = new SM3Digest();
        sm3.update(z, 0, z.length);
        sm3.update(msg, 0, msg.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        return e;
    }

    /** 验签：result.v = (e + x1) mod n，(x1, y1) = s·G + (r + s)·P；调用方比较 r 与 v */
    public void verify(byte[] e, ECPoint publicKey, BigInteger r, BigInteger s, SmVerifyResult result) {
        result.v = null;
        BigInteger t = r.add(s).mod(n);
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0 || t.signum() == 0) {
            return;
        }
        ECPoint x1y1 = ECAlgorithms.sumOfTwoMultiplies(g, s, publicKey, t).normalize();
        result.v = new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(n);
    }
}
