/*
 * Package-private base type that gives each result listener a shared message-carrying failure
 * callback.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

interface IBaseListener {

    void onError(String msg);
}
