/*
 * Callback for a login attempt: onSuccess carries no data, and onError carries the message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ILoginReturnListener extends IBaseListener {
    void onSuccess();

    @Override
    void onError(String msg);
}
