package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 申请新证书请求值对象
 */
public class NewCertRequest extends BaseRequestData {

    /**
     * 联系电话
     */
    private String addresstell;

    /**
     * 开户行所在地
     */
    private String bankinfo;

    /**
     * 签发给(证书持有人)
     */
    private String commonName;

    /**
     * 单位名称(签发给单位)
     */
    private String company;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 环境序列号
     */
    private String envSn;

    /**
     * 环境序列号签名
     */
    private String envSnCode;

    /**
     * envSnTag为1则优先先去useraccout 为空并且有主题持有者   envSn用COU=进行查询证书，没有则生成一个
     * envSnTag为0  则每次都生成一个新的证书
     * 默认为0
     */
    private String envSnTag="0";

    /**
     * 证件编号
     */
    private String paperId;

    /**
     * 证件类型
     */
    private String paperType;

    /**
     * 税务登记证号
     */
    private String taxserialno;

    /**
     * 交易流水号
     */
    private String tradeid;

    /**
     * 业务类型
     */
    private String unitName;

    /**
     * 户名(签发给单位)
     */
    private String unitaccountname;

    /**
     * 银行帐号
     */
    private String unitbankaccount;

    /**
     * 银行代码
     */
    private String unitbankcode;

    /**
     * 银行名称
     */
    private String unitbankname;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 构造
     */
    public NewCertRequest() {

    }

    /**
     * 获取联系电话
     *
     * @return 联系电话
     */
    public String getAddresstell() {
        return addresstell;
    }

    /**
     * 获取开户行所在地
     *
     * @return 开户行所在地
     */
    public String getBankinfo() {
        return bankinfo;
    }

    /**
     * 获取签发给(证书持有人)
     *
     * @return 签发给(证书持有人)
     */
    public String getCommonName() {
        return commonName;
    }

    /**
     * 获取单位名称(签发给单位)
     *
     * @return 单位名称(签发给单位)
     */
    public String getCompany() {
        return company;
    }

    /**
     * 获取邮箱
     *
     * @return 邮箱
     */
    public String getEmail() {
        return email;
    }

    /**
     * 获取环境序列号
     *
     * @return 环境序列号
     */
    public String getEnvSn() {
        return envSn;
    }

    /**
     * 获取环境序列号签名
     *
     * @return 环境序列号签名
     */
    public String getEnvSnCode() {
        return envSnCode;
    }

    /**
     * 获取环境序列号标识
     *
     * @return 环境序列号标识
     */
    public String getEnvSnTag() {
        return envSnTag;
    }

    /**
     * 获取证件编号
     *
     * @return 证件编号
     */
    public String getPaperId() {
        return paperId;
    }

    /**
     * 获取证件类型
     *
     * @return 证件类型
     */
    public String getPaperType() {
        return paperType;
    }

    /**
     * 获取税务登记证号
     *
     * @return 税务登记证号
     */
    public String getTaxserialno() {
        return taxserialno;
    }

    /**
     * 获取交易流水号
     *
     * @return 交易流水号
     */
    public String getTradeid() {
        return tradeid;
    }

    /**
     * 获取业务类型
     *
     * @return 业务类型
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * 获取户名(签发给单位)
     *
     * @return 户名(签发给单位)
     */
    public String getUnitaccountname() {
        return unitaccountname;
    }

    /**
     * 获取银行帐号
     *
     * @return 银行帐号
     */
    public String getUnitbankaccount() {
        return unitbankaccount;
    }

    /**
     * 获取银行代码
     *
     * @return 银行代码
     */
    public String getUnitbankcode() {
        return unitbankcode;
    }

    /**
     * 获取银行名称
     *
     * @return 银行名称
     */
    public String getUnitbankname() {
        return unitbankname;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置联系电话
     *
     * @param addresstell 联系电话
     */
    public void setAddresstell(String addresstell) {
        this.addresstell = addresstell;
    }

    /**
     * 设置开户行所在地
     *
     * @param bankinfo 开户行所在地
     */
    public void setBankinfo(String bankinfo) {
        this.bankinfo = bankinfo;
    }

    /**
     * 设置签发给(证书持有人)
     *
     * @param commonName 签发给(证书持有人)
     */
    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    /**
     * 设置单位名称(签发给单位)
     *
     * @param company 单位名称(签发给单位)
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * 设置邮箱
     *
     * @param email 邮箱
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 设置环境序列号
     *
     * @param envSn 环境序列号
     */
    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    /**
     * 设置环境序列号签名
     *
     * @param envSnCode 环境序列号签名
     */
    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

    /**
     * 设置环境序列号标识
     *
     * @param envSnTag 环境序列号标识
     */
    public void setEnvSnTag(String envSnTag) {
        this.envSnTag = envSnTag;
    }

    /**
     * 设置证件编号
     *
     * @param paperId 证件编号
     */
    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    /**
     * 设置证件类型
     * @param paperType 证件类型
     */
    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /**
     * 设置税务登记证号
     *
     * @param taxserialno 税务登记证号
     */
    public void setTaxserialno(String taxserialno) {
        this.taxserialno = taxserialno;
    }

    /**
     * 设置交易流水号
     *
     * @param tradeid 交易流水号
     */
    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    /**
     * 设置业务类型
     *
     * @param unitName 业务类型
     */
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * 设置户名(签发给单位)
     *
     * @param unitaccountname 户名(签发给单位)
     */
    public void setUnitaccountname(String unitaccountname) {
        this.unitaccountname = unitaccountname;
    }

    /**
     * 设置银行帐号
     *
     * @param unitbankaccount 银行帐号
     */
    public void setUnitbankaccount(String unitbankaccount) {
        this.unitbankaccount = unitbankaccount;
    }

    /**
     * 设置银行代码
     *
     * @param unitbankcode 银行代码
     */
    public void setUnitbankcode(String unitbankcode) {
        this.unitbankcode = unitbankcode;
    }

    public void setUnitbankname(String unitbankname) {
        this.unitbankname = unitbankname;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID  userdn=userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
