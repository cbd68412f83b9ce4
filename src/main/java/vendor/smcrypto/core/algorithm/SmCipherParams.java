package vendor.smcrypto.core.algorithm;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 运算参数：mode 1 加密、0 解密；padded 为 PKCS#7 填充。
 */
public class SmCipherParams {
    public int mode;
    public boolean padded;
    KeyParameter key;
}
