/*
 * Serializable record of certificate application details: client and organization identity, agent
 * and legal representative names, phones and ID numbers, certificate dates and type, application
 * and payment choices, source and a sub-certificate string. Every field is a String kept behind a
 * plain getter and setter, with no validation, conversion or default. Unset fields therefore stay
 * null, and dates keep whatever text the caller supplied. SXCACertRequest carries one instance of
 * this record in its certData field.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding, removing
 * or retyping a field changes it and breaks deserialization of previously serialized instances.
 */
public class SXCACertResponseCert implements Serializable {
    /**
     * customerType	客户类型
     * socialCreditCode	统一社会信用代码
     * agent	经办人姓名
     * agentTel	经办人手机号
     * legalPerson	法定代表人姓名
     * legalPersonTel	法定代表人手机号
     * certStartDate	证书起始日期
     * certEndDate	证书到期日期
     * organizationName	机构名称
     * countryName	国家
     * certType	证书类型
     * appType	申办类型
     * paymentMode	付款方式
     * agentNumber	经办人证件号码
     * legalNumber	法定代表人证件号码
     * source	来源
     */
    String clientName;
    /**
     * Fields have package access, so other classes in this package can read or write them
     * directly, bypassing the setters.
     */
    String customerType;
    String socialCreditCode;
    String agent;
    String agentTel;
    String legalPerson;
    String legalPersonTel;
    /**
     * Both dates are plain strings; nothing here parses them or checks that certStartDate comes
     * before certEndDate.
     */
    String certStartDate;
    String certEndDate;
    String organizationName;
    String countryName;
    String certType;
    String appType;
    String paymentMode;
    String agentNumber;
    String legalNumber;
    String source;
    /**
     * Not described in the list above; like every other field, it is stored and returned exactly
     * as given.
     */
    String subCert;

    /**
     * Getters appear in alphabetical order rather than declaration order, and each one returns the
     * stored reference unchanged.
     */
    public String getAgent() {
        return agent;
    }

    public String getAgentNumber() {
        return agentNumber;
    }

    public String getAgentTel() {
        return agentTel;
    }

    public String getAppType() {
        return appType;
    }

    public String getCertEndDate() {
        return certEndDate;
    }

    public String getCertStartDate() {
        return certStartDate;
    }

    public String getCertType() {
        return certType;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getLegalNumber() {
        return legalNumber;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getLegalPersonTel() {
        return legalPersonTel;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public String getSource() {
        return source;
    }

    public String getSubCert() {
        return subCert;
    }

    /**
     * Setters accept null or empty strings as they are and overwrite any earlier value, so a later
     * call always wins.
     */
    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    public void setAgentTel(String agentTel) {
        this.agentTel = agentTel;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCertEndDate(String certEndDate) {
        this.certEndDate = certEndDate;
    }

    public void setCertStartDate(String certStartDate) {
        this.certStartDate = certStartDate;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setLegalNumber(String legalNumber) {
        this.legalNumber = legalNumber;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public void setLegalPersonTel(String legalPersonTel) {
        this.legalPersonTel = legalPersonTel;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSubCert(String subCert) {
        this.subCert = subCert;
    }
}
