/*
 * Checked exception for SDK failures that carries only a detail message.
 */
package quatetix.saas.mobileshield.sdk;

public class SdkException extends Exception {
	public SdkException(String detailMessage) {
		super(detailMessage);
	}
}
