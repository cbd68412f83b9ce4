/*
 * Maps a key length to an algorithm family and hash: 2048 gives RSA with SHA256, 256 gives SM2
 * with SM3, and any other length, 1024 included, fails construction with a parameter-error
 * exception.
 */
package cn.com.torromex.dun.sdk.domain.dp;

import cn.com.torromex.dun.sdk.ex.ResultCode;
import cn.com.torromex.dun.sdk.ex.SCCARuntimeException;

public class KeyAlg {

    private Integer  val;
    private String   algType;
    private String   hashAlg;

    public Integer getVal() {
        return val;
    }

    public String getAlgType() {
        return algType;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public KeyAlg(Integer val) {
        this.val = val;
        // Switching on the Integer unboxes it, so a null length throws NullPointerException before
        // any case is checked.
        switch (this.val) {
            case 1024:
                throw new SCCARuntimeException(ResultCode.param_error, "已过时, 1024已过时, 请使用2048位长度的密钥.");
            case 2048:
                this.algType = "RSA";
                this.hashAlg = "SHA256";
                break;
            case 256:
                this.algType = "SM2";
                this.hashAlg = "SM3";
                break;
            default:
                throw new SCCARuntimeException(ResultCode.param_error, "不支持的算法类型");
        }
    }

    public Boolean isSM2() {
        // Tests the length, not algType; 256 is the only accepted length below 1024, so true means
        // SM2.
        return this.val < 1024;
    }
}
