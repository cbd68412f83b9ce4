/*
 * Parses an ampersand-separated key=value string into Base64-decoded byte arrays and URL-decoded
 * strings, kept as fields and read back through getters. Keys absent from the input leave their
 * fields null.
 */
package cn.com.torromex.mobile.shield.domain;

import android.util.Base64;

import java.net.URLDecoder;

public class DigitalEnvelope {
    private byte[] userSeal;
    private byte[] encPriKey;
    private String userCipher;
    private byte[] userIV;
    private String keyId;

    public DigitalEnvelope(String url) {
        String[] args = url.split("&");
        String value;
        for (String arg : args) {
            // With no '=', indexOf gives -1, so value becomes the whole part.
            value = arg.substring(arg.indexOf("=") + 1, arg.length());
            // Branches are tried in order and the first match wins. The last three test prefixes
            // without '=', so a key such as userCipherX is treated as userCipher.
            if (arg.indexOf("encPrivateKeyUser=") == 0) {
                encPriKey = Base64.decode(URLDecoder.decode(value), Base64.NO_WRAP);
            } else if (arg.indexOf("userSeal=") == 0) {
                userSeal = Base64.decode(URLDecoder.decode(value), Base64.NO_WRAP);
            } else if (arg.indexOf("userCipher") == 0) {
                userCipher = URLDecoder.decode(value);
            }else if (arg.indexOf("userIV") ==0){
                userIV= Base64.decode(URLDecoder.decode(value),Base64.NO_WRAP);
            }else if(arg.indexOf("KEY_ID")==0){
                keyId=URLDecoder.decode(value);
            }
        }
    }

    /**
     * Returns the field's array itself, so callers that change it change this object.
     */
    public byte[] getUserSeal() {
        return userSeal;
    }

    public byte[] getEncPriKey() {
        return encPriKey;
    }

    public String getUserCipher() {
        return userCipher;
    }

    public byte[] getUserIV() {
        return userIV;
    }

    public String getKeyId() {
        return keyId;
    }
}
