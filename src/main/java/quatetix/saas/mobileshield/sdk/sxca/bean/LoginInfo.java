/*
 * Holds login details as mutable strings with plain getters and setters; nothing is checked, so
 * any field stays null until set and each setter overwrites the previous value.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so the runtime derives one from the
 * class shape, and changing its members changes that value.
 */
public class LoginInfo implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read or write them without going
     * through the accessors.
     */
    String username;

    String signature;
    String source;

    String loginType;
    String historyNum;
    String innerUser;
    String pin;

    public String getHistoryNum() {
        return historyNum;
    }

    public String getInnerUser() {
        return innerUser;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPin() {
        return pin;
    }

    public String getSignature() {
        return signature;
    }

    public String getSource() {
        return source;
    }

    public String getUsername() {
        return username;
    }

    public void setHistoryNum(String historyNum) {
        this.historyNum = historyNum;
    }

    public void setInnerUser(String innerUser) {
        this.innerUser = innerUser;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
