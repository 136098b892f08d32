package com.selvolio.chainup.bean;

/**
 * The logged-in user (user/info): contact data, security settings and real-name state.
 * Flags are 1 when set or open and 0 otherwise; authLevel 1 means real-name certified.
 */
public class UserInfoData {

    private int id;
    private String userAccount = "";
    private String countryCode = "";
    private String mobileNumber = "";
    private String email = "";
    private String nickName = "";
    private String otcNickName = "";
    private String realName = "";
    private int authLevel;
    private String notPassReason = "";
    private int googleStatus;
    private int isOpenMobileCheck;
    private int isCapitalPwordSet;
    private String gesturePwd = "";
    private String inviteCode = "";
    private String inviteUrl = "";
    private String lastLoginIp = "";
    private String lastLoginTime = "";

    public int getId() {
        return id;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOtcNickName() {
        return otcNickName;
    }

    public String getRealName() {
        return realName;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public String getNotPassReason() {
        return notPassReason;
    }

    public int getGoogleStatus() {
        return googleStatus;
    }

    public void setGoogleStatus(int googleStatus) {
        this.googleStatus = googleStatus;
    }

    public int isOpenMobileCheck() {
        return isOpenMobileCheck;
    }

    public int getOpenMobileCheck() {
        return isOpenMobileCheck;
    }

    public void setOpenMobileCheck(int openMobileCheck) {
        isOpenMobileCheck = openMobileCheck;
    }

    public int isCapitalPwordSet() {
        return isCapitalPwordSet;
    }

    public int getCapitalPwordSet() {
        return isCapitalPwordSet;
    }

    public void setCapitalPwordSet(int capitalPwordSet) {
        isCapitalPwordSet = capitalPwordSet;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    @Override
    public String toString() {
        return "UserInfoData(id=" + id + ", userAccount=" + userAccount + ", mobileNumber=" + mobileNumber
                + ", email=" + email + ", nickName=" + nickName + ", authLevel=" + authLevel
                + ", googleStatus=" + googleStatus + ", isOpenMobileCheck=" + isOpenMobileCheck
                + ", isCapitalPwordSet=" + isCapitalPwordSet + ")";
    }
}
