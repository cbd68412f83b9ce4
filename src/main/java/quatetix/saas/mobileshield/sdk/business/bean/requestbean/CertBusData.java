/*
 * Holds the business fields of a certificate request on top of BaseData. Each value is a public
 * field with a matching getter and setter, and CUSSocketRequestRSACertData.Data extends this class
 * to add a DN and a PIN.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 数字证书请求业务数据
 */

public class CertBusData extends BaseData implements Serializable {
    /**
     * 	0:普通证书
     1:硬件加密证书
     2:知道开关证书
     */
    public int operType;
    /**
     * The fields are public, so direct writes and setters reach the same value; no setter
     * validates its input.
     */
    public String unitedNo;
    public String idNumber;
    public String opName;
    public String appType;
    public String cardType;

    public String getAppType() {
        return appType;
    }

    public String getCardType() {
        return cardType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getOpName() {
        return opName;
    }

    public int getOperType() {
        return operType;
    }

    public String getUnitedNo() {
        return unitedNo;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    /**
     * Stores any int, since the values listed on the field are not enforced. An unset operType
     * reads as 0, the first listed type.
     */
    public void setOperType(int operType) {
        this.operType = operType;
    }

    public void setUnitedNo(String unitedNo) {
        this.unitedNo = unitedNo;
    }
}
