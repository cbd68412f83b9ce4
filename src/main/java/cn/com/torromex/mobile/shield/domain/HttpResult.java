package cn.com.torromex.mobile.shield.domain;

/**
 * HTTP请求结果: 状态码及返回数据
 */
public class HttpResult {
    private int httpCode;
    private String data;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
