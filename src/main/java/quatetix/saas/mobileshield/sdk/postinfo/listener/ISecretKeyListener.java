/*
 * Callback for a secret-key request: onSuccess receives a string, and onError a message.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ISecretKeyListener extends IBaseListener {
    void onSuccess(String t);

    @Override
    void onError(String msg);
}
