/*
 * Static, process-wide server host, port and post URL, holding null or zero until assigned.
 */
package quatetix.saas.mobileshield.sdk;

public class AddressConfig {

    public static String business_ip;
    public static int business_port;
    public static String post_url;
}
