/*
 * Collects the subject details for a certificate request built from a P10, as private string
 * fields reached only through getters and setters. SocketRequestSM2GenCertWithP10InfoData carries
 * an instance as certData.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

/**
 * 家庭版数字证书申请所使用业务类
 */
public class UserInfoForP10Data {

    private String userName; //	[必填]用户名称，如RSA
    private String userCountry; //	[必填]国家，如CN
    private String userState; //	[可选]州或省，如BJS
    private String userLocality; //	[可选]城市，如BJ
    private String userOid; //	[可选]用户在该级别的唯一标识符，如果没有填写默认为NULL
    private String userOidType; //	[可选]用户OID类型  - 0，RSA用户
    /**
     * Kept as a String, so a value other than the listed 1, 3 or 5 is stored without complaint.
     */
    private String certValidity;  //[选填]证书有效期[1,3,5]

    public String getUserName() {
        return userName;
    }

    public String getCertValidity() {
        return certValidity;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserLocality() {
        return userLocality;
    }

    public String getUserOid() {
        return userOid;
    }

    public String getUserOidType() {
        return userOidType;
    }

    public String getUserState() {
        return userState;
    }

    public void setCertValidity(String certValidity) {
        this.certValidity = certValidity;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setUserLocality(String userLocality) {
        this.userLocality = userLocality;
    }

    /**
     * Setters store values as given. The required and optional markings on the fields are not
     * enforced here, so a userName or userCountry that is never set stays null.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserOid(String userOid) {
        this.userOid = userOid;
    }

    public void setUserOidType(String userOidType) {
        this.userOidType = userOidType;
    }


    public void setUserState(String userState) {
        this.userState = userState;
    }
}
