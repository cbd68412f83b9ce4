/*
 * Contract for exceptions that carry a ResultCode and can render a customized message.
 */
package cn.com.torromex.dun.sdk.ex;

public interface CustomizedEx {

    public ResultCode getResultCode();
    public String getCustomizedMsg();
}
