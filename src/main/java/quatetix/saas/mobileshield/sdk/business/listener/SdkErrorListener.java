/*
 * Notifies the app of SDK errors; both methods take a code and a message.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Description: 通知APP异常错误处理
 */

public interface SdkErrorListener {

    void onError(int errCode, String errInfo);

    void onErrorCode(int errCode, String errInfo);
}
