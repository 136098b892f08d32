/*
 * Reads string resources through the app context, checks passwords and email addresses against
 * fixed patterns, and masks phone numbers.
 */
package com.selvolio.chainup.util;

import android.text.TextUtils;

import com.selvolio.chainup.new_version.ChainUpApp;

import java.util.regex.Pattern;

/**
 * 字符串资源与格式校验
 */
public class StringUtils {

    /**
     * 登录密码：8 到 20 位，同时含字母和数字
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z!-/:-@\\[-`{-~]{8,20}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String getString(int resId) {
        return ChainUpApp.getAppContext().getString(resId);
    }

    public static boolean checkPass(String pass) {
        // The two lookaheads in PASSWORD require a digit and a letter, and other characters may be
        // ASCII punctuation. So "abc12345" passes, "abcdefgh" fails, and 21 characters fail on
        // length.
        return pass != null && PASSWORD.matcher(pass).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 手机号中间四位隐藏：13812345678 得 138****5678；不足 7 位的原样返回
     */
    public static String hideMoible(String mobile) {
        if (TextUtils.isEmpty(mobile) || mobile.length() < 7) return mobile;
        // Keeps three leading and four trailing characters: "12345678" gives "123****5678".
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
