/*
 * Wraps BigDecimal arithmetic for string inputs. Every public method goes through of(), which
 * turns null, empty or unparsable strings into zero. Division and the intercept helpers truncate
 * toward zero with RoundingMode.DOWN instead of rounding. The display helpers strip trailing zeros
 * and print without exponent notation. formatNumber and showDepthVolume choose a unit or scale
 * from the absolute value, so negative numbers are treated the same way as positive ones.
 */
package com.selvolio.chainup.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的十进制运算与精度截取。数字以字符串传入；空值或非数字按 0 计算。
 */
public class BigDecimalUtils {

    /**
     * 不指定精度的除法保留的小数位
     */
    private static final int DEF_DIV_SCALE = 10;

    /**
     * Whitespace is trimmed first, so " 1.5 " parses as 1.5, while "1,5" or "abc" fall into the
     * catch and give ZERO.
     */
    private static BigDecimal of(String value) {
        if (TextUtils.isEmpty(value)) return BigDecimal.ZERO;
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal add(String v1, String v2) {
        return of(v1).add(of(v2));
    }

    public static BigDecimal sub(String v1, String v2) {
        return of(v1).subtract(of(v2));
    }

    public static BigDecimal mul(String v1, String v2) {
        return of(v1).multiply(of(v2));
    }

    /**
     * 乘积截取到 scale 位小数（向零舍入），保留末尾的 0：1000 × 0.25 精度 2 得 250.00
     */
    public static BigDecimal mul(String v1, String v2, int scale) {
        return of(v1).multiply(of(v2)).setScale(scale, RoundingMode.DOWN);
    }

    public static BigDecimal div(String v1, String v2) {
        // Default scale 10, truncated: 1 / 3 gives 0.3333333333.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * 商截取到 scale 位小数（向零舍入）；除数为 0 时得 0
     */
    public static BigDecimal div(String v1, String v2, int scale) {
        BigDecimal divisor = of(v2);
        // A zero divisor returns zero at the requested scale instead of letting divide throw
        // ArithmeticException: div("5", "0", 2) gives 0.00.
        if (divisor.signum() == 0) return BigDecimal.ZERO.setScale(scale);
        return of(v1).divide(divisor, scale, RoundingMode.DOWN);
    }

    /**
     * 截取到 scale 位小数，不四舍五入：1.239 精度 2 得 1.23
     */
    public static BigDecimal divForDown(String value, int scale) {
        return of(value).setScale(scale, RoundingMode.DOWN);
    }

    /**
     * 截取小数位数，不四舍五入
     */
    public static BigDecimal intercept(String value, int scale) {
        // Same truncation as divForDown; "-1.239" at scale 2 gives -1.23 because DOWN moves toward
        // zero.
        return of(value).setScale(scale, RoundingMode.DOWN);
    }

    /**
     * return 0 表示相等, -1 表示小于, 1 表示大于
     */
    public static int compareTo(String v1, String v2) {
        return of(v1).compareTo(of(v2));
    }

    /**
     * 科学计数法或带多余 0 的数字转为普通写法："1.2E-7" 得 "0.00000012"，"5.100" 得 "5.1"
     */
    public static String showSNormal(String value) {
        return of(value).stripTrailingZeros().toPlainString();
    }

    public static String showSNormal(double value) {
        // Double.toString can produce exponent form such as 1.2E-7, which the string overload
        // expands to plain digits.
        return showSNormal(Double.toString(value));
    }

    /**
     * 以 double 读取后按普通写法显示
     */
    public static String showDNormal(String value) {
        if (TextUtils.isEmpty(value)) return "0";
        try {
            // Goes through double, so digits beyond double precision are lost before formatting;
            // unparsable text returns "0".
            return showSNormal(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    public static String showDNormal(double value) {
        return showSNormal(value);
    }

    /**
     * 去掉小数末尾的 0 和小数点："2.500" 得 "2.5"，"3.00" 得 "3"
     */
    public static String subZeroAndDot(String value) {
        if (value == null) return "";
        // Only strings with a dot after the first character are trimmed: "100" stays "100", and
        // ".50" is returned unchanged.
        if (value.indexOf('.') > 0) {
            // Zeros are stripped before the dot, so "3.00" becomes "3." and then "3".
            value = value.replaceAll("0+$", "");
            value = value.replaceAll("[.]$", "");
        }
        return value;
    }

    /**
     * 大数按千(K)、百万(M)、十亿(B)缩写，截取 2 位小数：1234567 得 "1.23M"；小于 1000 的按普通写法
     */
    public static String formatNumber(String value) {
        BigDecimal number = of(value);
        BigDecimal abs = number.abs();
        String[] units = {"B", "M", "K"};
        BigDecimal[] steps = {new BigDecimal("1000000000"), new BigDecimal("1000000"), new BigDecimal("1000")};
        for (int i = 0; i < steps.length; i++) {
            // Steps run from largest to smallest, so the first match picks the biggest unit.
            // 2500000 is below 1e9 but at least 1e6, giving 2.5M; -1500 matches the K step and
            // gives -1.5K.
            if (abs.compareTo(steps[i]) >= 0) {
                return number.divide(steps[i], 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + units[i];
            }
        }
        return number.stripTrailingZeros().toPlainString();
    }

    /**
     * 深度与成交量显示：一万及以上按 K/M/B 缩写；一以上截取 2 位小数；小于一的截取 4 位小数
     */
    public static String showDepthVolume(String value) {
        BigDecimal number = of(value);
        BigDecimal abs = number.abs();
        // At 10000 and above the K/M/B form is used, so 12345 shows as 12.34K, while 9999.999
        // stays in plain form and truncates to 9999.99.
        if (abs.compareTo(new BigDecimal("10000")) >= 0) return formatNumber(value);
        // 0.123456 is below one and truncates to 0.1234; 5.678 truncates to 5.67.
        int scale = abs.compareTo(BigDecimal.ONE) >= 0 ? 2 : 4;
        return number.setScale(scale, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }
}
