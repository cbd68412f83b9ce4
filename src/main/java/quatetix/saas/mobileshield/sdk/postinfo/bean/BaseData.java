/*
 * Shared reply fields that the return beans in this package inherit.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

class BaseData implements Serializable{
	public String result;
	public String errCode;
	public String msg;
}
