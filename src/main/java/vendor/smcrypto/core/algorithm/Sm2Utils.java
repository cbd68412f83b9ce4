package vendor.smcrypto.core.algorithm;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 公钥加密、私钥解密，密文为 C1(04||x||y) || C2 || C3。
 */
public class Sm2Utils {

    public static byte[] encrypt(byte[] publicKey, byte[] data) {
        SmContext ctx = SmContext.getInstance();
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(ctx.curve.decodePoint(publicKey), ctx.domain), new SecureRandom()));
        return process(engine, data);
    }

    /** 解密失败（C3 不符等）时返回 null */
    public static byte[] decrypt(byte[] privateKey, byte[] data) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), SmContext.getInstance().domain));
        return process(engine, data);
    }

    private static byte[] process(SM2Engine engine, byte[] data) {
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            return null;
        }
    }
}
