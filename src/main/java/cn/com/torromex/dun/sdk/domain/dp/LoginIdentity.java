/*
 * Holds the login secret, optionally extended with a device identifier appended to the password.
 */
package cn.com.torromex.dun.sdk.domain.dp;

import android.content.Context;

import lombok.Data;

/**
 * 登录用户密码
 */
@Data
public class LoginIdentity {

    private String value;


    /**
     * A null isNeedDeviceId throws NullPointerException on unboxing. When it is true, value
     * becomes the password followed by deviceId().
     */
    public LoginIdentity(String password, Context ctx, Boolean isNeedDeviceId) {
        if (isNeedDeviceId) {
            String deviceId = deviceId();
            this.value = password.concat(deviceId);
        } else {
            this.value = password;
        }

    }

    public String deviceId() {
        //TODO 方法还未写
       return "TODO";
    }
}
