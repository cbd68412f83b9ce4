/*
 * Marker interface that adds nothing to BaseListener's methods.
 */
package cn.com.torromex.dun.sdk.connector;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public interface Callback extends BaseListener {
}
