/*
 * Wraps a list of signature records, and signs stays null until it is assigned.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInfoListDataBean implements Serializable{
	public ArrayList<SignInfoBaseDataBean> signs;
}
