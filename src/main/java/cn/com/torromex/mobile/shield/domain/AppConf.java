package cn.com.torromex.mobile.shield.domain;

/**
 * 应用配置: 平台分配的 appId/appKey/appSecret 及平台地址
 */
public class AppConf {

    /** 平台地址, 未设置时由 SccaMobileShieldSDK.init 取资源 shield_base_url */
    public static String baseUrl;

    private String appId;
    private String appKey;
    private String appSecret;

    public AppConf(String appId, String appKey, String appSecret) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
