/*
 * Keeps the login session and local login settings in one private SharedPreferences file, "login",
 * behind a lazily made singleton. Each accessor reopens that file through sp(), which prefers
 * ChainUpApp.appContext over the context kept at creation. Each write uses apply(), so the value
 * is seen in memory at once and reaches disk later. isLogined looks only at whether a token is
 * stored, and checkLogin builds on it. The user's data and the login info are stored as Gson JSON
 * strings.
 */
package com.selvolio.chainup.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvolio.chainup.bean.LoginInfo;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.new_version.ChainUpApp;
import com.selvolio.chainup.ui.newi.revision.LoginActivity;

/**
 * 登录管理: keeps the session token, the logged-in user's data, the account last used to log in
 * and the local gesture, fingerprint and password settings.
 */
public class LoginManager {

    private static final String LOGIN = "login";
    private static final String TOKEN = "token";
    private static final String EXPIRE_TIME = "expire_time";
    private static final String USER_DATA = "user_data";
    private static final String LOGIN_INFO = "login_info";
    private static final String GESTURE_PASS = "gesture_pass";
    private static final String LOGIN_PWD = "login_pwd";
    private static final String FINGERPRINT = "fingerprint";

    private static LoginManager instance;

    private final Context context;
    private final Gson gson = new Gson();

    private LoginManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity. A null context
        // here means getInstance fell back to ChainUpApp.appContext; if that is also null, this
        // line throws.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences sp() {
        Context app = ChainUpApp.appContext != null ? ChainUpApp.appContext : context;
        return app.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
    }

    public static LoginManager getInstance() {
        return getInstance(ChainUpApp.appContext);
    }

    /**
     * Synchronized so two first callers cannot each build an instance. The context matters only on
     * the first call; later calls return the same object whatever they pass.
     */
    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context != null ? context : ChainUpApp.appContext);
        }
        return instance;
    }

    /**
     * 检查登录: true when logged in; otherwise false, and with toLogin the login screen opens.
     */
    public static boolean checkLogin(Context context, boolean toLogin) {
        if (getInstance().isLogined()) {
            return true;
        }
        if (toLogin && context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from a context that is not an Activity, such as the application
            // one, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }

    public static boolean checkLogin(Fragment fragment, boolean toLogin) {
        // A null fragment, or one whose getContext() is null because it is detached, still gets
        // the login answer but never opens the login screen.
        return checkLogin(fragment == null ? null : fragment.getContext(), toLogin);
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return sp().getString(TOKEN, "");
    }

    public void setToken(String token) {
        // A null token is stored as an empty string, which isLogined reads as no session.
        sp().edit().putString(TOKEN, token == null ? "" : token).apply();
    }

    public void setExpireTime(long expireTime) {
        sp().edit().putLong(EXPIRE_TIME, expireTime).apply();
    }

    public void clearToken() {
        // Unlike clearLoginState, USER_DATA is left in place, so getUserInfoData can still return
        // the last user after the token is gone.
        sp().edit().remove(TOKEN).remove(EXPIRE_TIME).apply();
    }

    /** 退出登录: the token and the user's data go; the account last used stays for the next login. */
    public void clearLoginState() {
        sp().edit().remove(TOKEN).remove(EXPIRE_TIME).remove(USER_DATA).apply();
    }

    public UserInfoData getUserInfoData() {
        String json = sp().getString(USER_DATA, "");
        // Returns null when nothing is stored. Stored JSON that no longer parses as UserInfoData
        // makes Gson throw here.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, UserInfoData.class);
    }

    public void saveUserData(UserInfoData userInfoData) {
        if (userInfoData == null) {
            sp().edit().remove(USER_DATA).apply();
        } else {
            sp().edit().putString(USER_DATA, gson.toJson(userInfoData)).apply();
        }
    }

    public LoginInfo getLoginInfo() {
        String json = sp().getString(LOGIN_INFO, "");
        // Never null for an empty store: a new LoginInfo is returned instead, so callers can read
        // its fields without a check.
        return TextUtils.isEmpty(json) ? new LoginInfo() : gson.fromJson(json, LoginInfo.class);
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        // A null loginInfo is written as the JSON text null, which getLoginInfo then parses back
        // to null rather than to a new LoginInfo.
        sp().edit().putString(LOGIN_INFO, gson.toJson(loginInfo)).apply();
    }

    public String getGesturePass() {
        return sp().getString(GESTURE_PASS, "");
    }

    public void saveGesturePass(String gesturePass) {
        sp().edit().putString(GESTURE_PASS, gesturePass == null ? "" : gesturePass).apply();
    }

    public String getLoginPwd() {
        return sp().getString(LOGIN_PWD, "");
    }

    public void saveLoginPwd(String loginPwd) {
        sp().edit().putString(LOGIN_PWD, loginPwd == null ? "" : loginPwd).apply();
    }

    public int getFingerprint() {
        return sp().getInt(FINGERPRINT, 0);
    }

    public void saveFingerprint(int fingerprint) {
        sp().edit().putInt(FINGERPRINT, fingerprint).apply();
    }
}
