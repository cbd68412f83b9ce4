package quatetix.saas.mobileshield.sdk.cert.base.listener;

/**
 * CA操作（请求&响应）
 */
public interface ICertBaseListener {
}
