package com.selvolio.chainup.bean;

/**
 * The account (phone or e-mail) and login password kept for the next login.
 */
public class LoginInfo {

    private String account = "";
    private String loginPwd = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }
}
