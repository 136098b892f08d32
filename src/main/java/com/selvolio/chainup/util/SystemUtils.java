/*
 * Reads the default locale's language and opens the dialer.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * 系统语言与拨号
 */
public class SystemUtils {

    /**
     * 系统语言代码，如 "zh"、"en"
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isZh() {
        // Only the language code is compared, so every Chinese locale, whatever its region,
        // counts.
        return "zh".equals(getSystemLanguage());
    }

    /**
     * 打开拨号界面并填入号码
     */
    public static void systemCallPhone(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        // NEW_TASK lets a non-activity context start the dialer; ACTION_DIAL only fills in the
        // number and needs no call permission.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
