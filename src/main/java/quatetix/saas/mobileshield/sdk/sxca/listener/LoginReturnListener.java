/*
 * Callback contract for login: onError receives an error string, onSuccess receives the
 * authentication result data.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

/**
 * 登录返回结果Listener
 */
public interface LoginReturnListener extends IBaseListener{
    @Override
    void onError(String error);

    /**
     * sdk认证成功后回调
     * @param data 认证成功返回的数据
     */
    void onSuccess(String data);
}
