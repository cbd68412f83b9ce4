package lib.crypto.cipher.text;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

import vendor.smcrypto.core.algorithm.Sm4Cipher;
import vendor.smcrypto.core.algorithm.SmCipherParams;

/**
 * 文本 SM4-ECB 加解密（PKCS#7 填充），密文为不换行的 Base64；失败时返回 null。
 */
public class TextCipher {

    private String secretKey;
    private boolean hexEncoding;

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /** true 时密钥按十六进制串解析 */
    public void setHexEncoding(boolean hexEncoding) {
        this.hexEncoding = hexEncoding;
    }

    public String encryptText(String plainText) {
        try {
            return Base64.toBase64String(crypt(true, plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptText(String cipherText) {
        try {
            return new String(crypt(false, Base64.decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] crypt(boolean encrypt, byte[] data) throws Exception {
        byte[] key = hexEncoding ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
        SmCipherParams params = new SmCipherParams();
        params.padded = true;
        Sm4Cipher sm4 = new Sm4Cipher();
        if (encrypt) {
            sm4.initEncrypt(params, key);
        } else {
            sm4.initDecrypt(params, key);
        }
        return sm4.crypt(params, data);
    }
}
