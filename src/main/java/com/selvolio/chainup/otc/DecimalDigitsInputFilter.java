/*
 * Splices the inserted range into the current text and checks the whole resulting string, not just
 * the new characters. Returning null keeps the edit as typed, and returning an empty string drops
 * it.
 */
package com.selvolio.chainup.otc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入的小数位数：输入后小数点后超过 digits 位的不接受；digits 为 0 时不能输入小数点。
 * 以小数点开头时补成 "0."
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inserted = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + inserted + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot < 0) return null;
        // A second dot anywhere in the result is rejected.
        if (digits <= 0 || result.indexOf('.', dot + 1) >= 0) return "";
        // Counts the digits after the dot; with digits 2, "1.234" has 3 and is rejected.
        if (result.length() - dot - 1 > digits) return "";
        // With digits 2 and an empty field, typing "." gives the result ".", which passes the
        // checks above and is replaced by "0.".
        if (dot == 0 && dstart == 0 && inserted.startsWith(".")) return "0" + inserted;
        return null;
    }
}
