/*
 * Callback that receives either a raw string response or an error string.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BaseListener {

    void onSuccess(String responseData);

    void onError(String error);

}
