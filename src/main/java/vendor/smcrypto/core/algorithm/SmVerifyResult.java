package vendor.smcrypto.core.algorithm;

import java.math.BigInteger;

/**
 * SM2 签名值 (r, s) 与验签算出的 v；v 等于 r 时签名有效。
 */
public class SmVerifyResult {
    public BigInteger r;
    public BigInteger s;
    public BigInteger v;
}
