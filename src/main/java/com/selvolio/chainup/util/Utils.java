/*
 * Collects small static helpers around the app context: clipboard copy, Base64 image decoding,
 * yyyy-MM-dd date strings, a one-second click throttle and hiding asset amounts. The throttle's
 * last-click time is a single static field shared by every caller in the process. The asset
 * helpers swap a text view between its real value and five asterisks, keep the real value in a
 * view tag so it can be restored, and set the matching eye icon.
 */
package com.selvolio.chainup.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.new_version.ChainUpApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 复制、日期、资产显示隐藏等通用工具
 */
public class Utils {

    /**
     * 隐藏资产时显示的文字
     */
    public static final String HIDDEN_ASSETS = "*****";

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static void copyString(String text) {
        ClipboardManager manager = (ClipboardManager) ChainUpApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // Uses the ClipData label "text"; the new clip replaces whatever was on the clipboard.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void copyString(TextView textView) {
        copyString(textView.getText().toString());
    }

    /**
     * Base64 字符串（可带 "data:image/...;base64," 前缀）解码为图片；解不出时为 null
     */
    public static Bitmap stringtoBitmap(String string) {
        if (TextUtils.isEmpty(string)) return null;
        try {
            int comma = string.indexOf("base64,");
            // Everything up to and including "base64," is dropped, so data URIs and bare Base64
            // decode the same way.
            if (comma >= 0) string = string.substring(comma + "base64,".length());
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            // Invalid Base64 throws IllegalArgumentException and yields null; valid Base64 that is
            // not an image makes decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static SimpleDateFormat dayFormat() {
        // A fresh formatter is created for each call because SimpleDateFormat keeps mutable state
        // and is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getTodayDate() {
        return dayFormat().format(new Date());
    }

    /**
     * 七天前，yyyy-MM-dd
     */
    public static String getPastDate() {
        Calendar calendar = Calendar.getInstance();
        // Adding -7 days through Calendar rolls back across month and year boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return dayFormat().format(calendar.getTime());
    }

    /**
     * 解析 yyyy-MM-dd 日期；格式不对时为 null
     */
    public static Date parseServerTime(String time) {
        if (TextUtils.isEmpty(time)) return null;
        try {
            // parse reads a date from the start of the text and ignores anything after it, so
            // "yyyy-MM-dd HH:mm" strings still parse, to midnight of that day.
            return dayFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 点击间隔不足一秒时返回 false，调用方据此忽略重复点击
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The first call after start passes because lastClickTime starts at 0. A call 400 ms after
        // a passing one returns false and does not move lastClickTime, so a call at 1000 ms passes
        // again.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * 切换资产显示：isHidden 为切换前的状态。隐藏时原文字存入 tag，显示时恢复（content 非空时显示 content）
     */
    public static void isShowAssets(boolean isHidden, ImageView imageView, TextView textView, String content) {
        // isHidden true means the amounts are being revealed. A non-empty content wins; otherwise
        // the text saved in the tag is restored, and with neither, the current text stays.
        if (isHidden) {
            Object saved = textView.getTag(R.id.tag_hidden_assets);
            if (!TextUtils.isEmpty(content)) {
                textView.setText(content);
            } else if (saved != null) {
                textView.setText(saved.toString());
            }
        } else {
            // Saves the shown value in the tag before overwriting it with the mask.
            textView.setTag(R.id.tag_hidden_assets, textView.getText().toString());
            textView.setText(HIDDEN_ASSETS);
        }
        // The icon is set for the new state, so revealing shows ic_assets_show and hiding shows
        // ic_assets_hide.
        isShowForAdapterAssetsForImageView(!isHidden, imageView);
    }

    /**
     * 资产隐藏时列表里的数字显示为 *****
     */
    public static void isShowForAdapterAssets(boolean isHidden, TextView textView) {
        // When the amounts are not hidden, the text is left as the adapter bound it.
        if (textView != null && isHidden) {
            textView.setText(HIDDEN_ASSETS);
        }
    }

    public static void isShowForAdapterAssetsForImageView(boolean isHidden, ImageView imageView) {
        if (imageView == null) return;
        // true selects ic_assets_hide and false selects ic_assets_show.
        imageView.setImageResource(isHidden ? R.drawable.ic_assets_hide : R.drawable.ic_assets_show);
    }
}
