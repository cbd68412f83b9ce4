/*
 * Enumerates SDK error categories, each pairing a hex-style code string with a default Chinese
 * message. Exceptions in this package pass a constant to their constructors and use the JSON text
 * it renders as their message. get maps a code string back to its constant.
 */
package cn.com.torromex.dun.sdk.ex;

import cn.com.torromex.dun.sdk.utils.Strings;

import org.json.JSONObject;

import lombok.SneakyThrows;

public enum ResultCode {
    param_error("0x0001", "参数错误"),
    network_error("0x0002", "网络请求出错"),
    server_error("0x0003", "服务器出错"),
    sdk_error("0x0004", "sdk调用出错"),
    sdk_init("0x0005", "sdk初始化出错"),
    response_data("0x0006", "响应数据解析失败"),
    unknown("0x0007", "程序异常");

    String val;
    String msg;

    ResultCode(String val, String msg) {
        this.val = val;
        this.msg = msg;
    }

    public String val() {
        return val;
    }

    public String msg() {
        return msg;
    }

    /**
     * Linear scan over values() comparing code strings; any value with no matching constant falls
     * through to a RuntimeException instead of returning null.
     */
    public static ResultCode get(String val) {
        for (ResultCode r : ResultCode.values()) {
            if (r.val().equals(val)) {
                return r;
            }
        }
        throw new RuntimeException("unknow ResultCode --> val : " + val.toString());
    }


    @SneakyThrows
    public String toString(String msg) {
        JSONObject json = new JSONObject();
        json.put("errorCode", val);
        json.put("message", Strings.isBlank(msg) ? this.msg : msg);
        return json.toString();
    }

    /**
     * Passes an empty message, so the JSON carries the default text whenever Strings.isBlank
     * treats an empty string as blank.
     */
    @Override
    public String toString() {

        return toString("");
    }

}
