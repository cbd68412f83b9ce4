/*
 * Holds a flat record of certificate and subject details in package-private fields, each with a
 * getter that returns it and a setter that stores the argument unchecked. Seven fields are ints,
 * which default to 0 when never set, so a stored zero cannot be told apart from a missing value;
 * the String fields default to null instead. The class neither validates fields nor links them, so
 * agreement between related values, such as notbefore and notafter, depends on whoever fills the
 * object.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field at its
 * default and is filled through setters.
 */
public class SynchroInfo {

    /**
     * width and height are plain ints with no unit or range enforced; negative values are stored
     * as given.
     */
    int width;
    int legaltype;
    /**
     * enckeyprotection, signcert and enccert are kept as opaque strings; nothing here parses them
     * or checks their encoding.
     */
    String enckeyprotection;
    String signcert;
    int height;
    String commonname;
    String enccert;
    String reqId;
    int accounttype;
    String districtcode;
    String subjectpublickeyinfo;
    String trustnumber;
    int certmodel;
    String countryname;
    /**
     * cancelDescribe and cancelReason are independent, so setting one leaves the other unchanged.
     */
    String cancelDescribe;
    int certtype;
    String yzsydwTyshxydm;
    String organizationname;
    String extend1;
    String ymsj;
    String yzsydwDwywmc;
    String yzsydwDwssmzwzmc;
    String jbrXm;
    String jbrZjlx;
    String yzlxdm;
    String jbrSjh;
    String yzmc;
    int cancelReason;
    /**
     * notbefore and notafter are strings, not dates, so no format or order check happens here; a
     * notafter earlier than notbefore is accepted.
     */
    String notbefore;
    String notafter;
    String legalperson;
    String legalpersontel;
    String jbrZjhm;
    String legalpersonno;
    String yzsydwDwmc;

    /**
     * Accessors are listed alphabetically rather than in field order, and each getter returns its
     * field directly.
     */
    public int getAccounttype() {
        return accounttype;
    }

    public String getCancelDescribe() {
        return cancelDescribe;
    }

    /**
     * Returns 0 when the value was never set, the same result as an explicit setCancelReason(0).
     */
    public int getCancelReason() {
        return cancelReason;
    }

    public int getCertmodel() {
        return certmodel;
    }

    public int getCerttype() {
        return certtype;
    }

    public String getCommonname() {
        return commonname;
    }

    public String getCountryname() {
        return countryname;
    }

    public String getDistrictcode() {
        return districtcode;
    }

    public String getEnccert() {
        return enccert;
    }

    public String getEnckeyprotection() {
        return enckeyprotection;
    }

    public String getExtend1() {
        return extend1;
    }

    /**
     * Returns 0 if setHeight was never called.
     */
    public int getHeight() {
        return height;
    }

    public String getJbrSjh() {
        return jbrSjh;
    }

    public String getJbrXm() {
        return jbrXm;
    }

    public String getJbrZjhm() {
        return jbrZjhm;
    }

    public String getJbrZjlx() {
        return jbrZjlx;
    }

    public String getLegalperson() {
        return legalperson;
    }

    public String getLegalpersonno() {
        return legalpersonno;
    }

    public String getLegalpersontel() {
        return legalpersontel;
    }

    public int getLegaltype() {
        return legaltype;
    }

    public String getNotafter() {
        return notafter;
    }

    public String getNotbefore() {
        return notbefore;
    }

    public String getOrganizationname() {
        return organizationname;
    }

    public String getReqId() {
        return reqId;
    }

    public String getSigncert() {
        return signcert;
    }

    public String getSubjectpublickeyinfo() {
        return subjectpublickeyinfo;
    }

    public String getTrustnumber() {
        return trustnumber;
    }

    public int getWidth() {
        return width;
    }

    public String getYmsj() {
        return ymsj;
    }

    public String getYzlxdm() {
        return yzlxdm;
    }

    public String getYzmc() {
        return yzmc;
    }

    public String getYzsydwDwmc() {
        return yzsydwDwmc;
    }

    public String getYzsydwDwssmzwzmc() {
        return yzsydwDwssmzwzmc;
    }

    public String getYzsydwDwywmc() {
        return yzsydwDwywmc;
    }

    public String getYzsydwTyshxydm() {
        return yzsydwTyshxydm;
    }

    /**
     * Setters assign the argument directly, so a second call replaces the first value and a null
     * String argument clears the field.
     */
    public void setAccounttype(int accounttype) {
        this.accounttype = accounttype;
    }

    public void setCancelDescribe(String cancelDescribe) {
        this.cancelDescribe = cancelDescribe;
    }

    /**
     * Any int is accepted, including negative values; no list of allowed reasons is checked here.
     */
    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCertmodel(int certmodel) {
        this.certmodel = certmodel;
    }

    /**
     * certtype is an int here, while SXCACertRequestData holds certType as a String, so moving a
     * value between the two needs a conversion.
     */
    public void setCerttype(int certtype) {
        this.certtype = certtype;
    }

    public void setCommonname(String commonname) {
        this.commonname = commonname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public void setDistrictcode(String districtcode) {
        this.districtcode = districtcode;
    }

    public void setEnccert(String enccert) {
        this.enccert = enccert;
    }

    public void setEnckeyprotection(String enckeyprotection) {
        this.enckeyprotection = enckeyprotection;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setJbrSjh(String jbrSjh) {
        this.jbrSjh = jbrSjh;
    }

    public void setJbrXm(String jbrXm) {
        this.jbrXm = jbrXm;
    }

    public void setJbrZjhm(String jbrZjhm) {
        this.jbrZjhm = jbrZjhm;
    }

    public void setJbrZjlx(String jbrZjlx) {
        this.jbrZjlx = jbrZjlx;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public void setLegalpersonno(String legalpersonno) {
        this.legalpersonno = legalpersonno;
    }

    public void setLegalpersontel(String legalpersontel) {
        this.legalpersontel = legalpersontel;
    }

    public void setLegaltype(int legaltype) {
        this.legaltype = legaltype;
    }

    public void setNotafter(String notafter) {
        this.notafter = notafter;
    }

    public void setNotbefore(String notbefore) {
        this.notbefore = notbefore;
    }

    public void setOrganizationname(String organizationname) {
        this.organizationname = organizationname;
    }

    /**
     * reqId is stored as given, so an empty string and null remain distinct values.
     */
    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setSigncert(String signcert) {
        this.signcert = signcert;
    }

    public void setSubjectpublickeyinfo(String subjectpublickeyinfo) {
        this.subjectpublickeyinfo = subjectpublickeyinfo;
    }

    public void setTrustnumber(String trustnumber) {
        this.trustnumber = trustnumber;
    }

    /**
     * setWidth and setHeight act separately; no pairing or ratio between the two is kept.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setYmsj(String ymsj) {
        this.ymsj = ymsj;
    }

    public void setYzlxdm(String yzlxdm) {
        this.yzlxdm = yzlxdm;
    }

    public void setYzmc(String yzmc) {
        this.yzmc = yzmc;
    }

    public void setYzsydwDwmc(String yzsydwDwmc) {
        this.yzsydwDwmc = yzsydwDwmc;
    }

    public void setYzsydwDwssmzwzmc(String yzsydwDwssmzwzmc) {
        this.yzsydwDwssmzwzmc = yzsydwDwssmzwzmc;
    }

    public void setYzsydwDwywmc(String yzsydwDwywmc) {
        this.yzsydwDwywmc = yzsydwDwywmc;
    }

    /**
     * Like every setter here, it returns nothing, so calls cannot be chained.
     */
    public void setYzsydwTyshxydm(String yzsydwTyshxydm) {
        this.yzsydwTyshxydm = yzsydwTyshxydm;
    }
}
