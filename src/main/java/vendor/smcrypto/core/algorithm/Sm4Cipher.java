package vendor.smcrypto.core.algorithm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;

/**
 * SM4 分组密码，ECB 与 CBC 模式。
 */
public class Sm4Cipher {

    public void initEncrypt(SmCipherParams params, byte[] key) {
        params.mode = 1;
        params.key = new KeyParameter(key);
    }

    public void initDecrypt(SmCipherParams params, byte[] key) {
        params.mode = 0;
        params.key = new KeyParameter(key);
    }

    /** ECB */
    public byte[] crypt(SmCipherParams params, byte[] data) throws InvalidCipherTextException {
        return process(params, new SM4Engine(), params.key, data);
    }

    /** CBC */
    public byte[] crypt(SmCipherParams params, byte[] iv, byte[] data) throws InvalidCipherTextException {
        return process(params, CBCBlockCipher.newInstance(new SM4Engine()), new ParametersWithIV(params.key, iv), data);
    }

    private byte[] process(SmCipherParams params, BlockCipher engine, CipherParameters key, byte[] data) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = params.padded ? new PaddedBufferedBlockCipher(engine) : new DefaultBufferedBlockCipher(engine);
        cipher.init(params.mode == 1, key);
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }
}
