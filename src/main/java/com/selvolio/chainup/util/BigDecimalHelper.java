/*
 * Wraps java.math.BigDecimal arithmetic on decimal strings so that amounts avoid binary
 * floating-point error. Each operation builds fresh BigDecimal values from its arguments and
 * returns a new result. The mBigDecimal set by the constructors is read only by toString. Division
 * and truncation round toward zero, while round uses half-up.
 */
package com.selvolio.chainup.util;

import java.math.BigDecimal;

public class BigDecimalHelper {
    private BigDecimal mBigDecimal;

    public BigDecimalHelper(String value) {
        this.mBigDecimal = new BigDecimal(value);
    }

    public BigDecimalHelper(float value) {
        // Float.toString gives the shortest decimal form, so 0.1f becomes 0.1 rather than the long
        // binary expansion of the float.
        this.mBigDecimal = new BigDecimal(Float.toString(value));
    }

    public BigDecimal add(String v1, String v2) {
        // In this and the other string methods, text that is not a valid decimal throws
        // NumberFormatException and null throws NullPointerException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2);
    }

    public BigDecimal sub(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2);
    }

    public BigDecimal mul(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2);
    }

    // java.math.BigDecimal.ROUND_HALF_UP:通常的四舍五入法
    // java.math.BigDecimal.ROUND_UP：远离零的方向舍入
    // java.math.BigDecimal.ROUND_DOWN：向零的方向舍入
    // java.math.BigDecimal.ROUND_CEILING:向+∞方向舍入
    // java.math.BigDecimal.ROUND_FLOOR:向-∞方向舍入
    /**
     * 默认保留10位小数
     */
    public BigDecimal div(String v1, String v2) {
        // div("10", "3") gives 3.3333333333: ten digits after the point, with the rest cut off.
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * A constant set when the object is built, so it already holds 10 when div reads it, even
     * though it is declared below that method.
     */
    private final int    DEF_DIV_SCALE = 10;
    public BigDecimal div(String v1, String v2, int scale) {
        if (scale < 0)
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // ROUND_DOWN truncates toward zero, so -10 divided by 3 gives -3.3333333333; a zero
        // divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_DOWN);
    }

    /**
     * 截取小数位数，不4舍5入
     */
    public BigDecimal intercept(String value, int scale){
        BigDecimal bigDecimal = new BigDecimal(value);
        // Truncates toward zero: "2.349" at scale 2 gives 2.34 and "-2.349" gives -2.34; a scale
        // larger than the current one pads with zeros.
        return bigDecimal.setScale(scale,BigDecimal.ROUND_DOWN);
    }

    /**
     *提供（相对）精确的四舍五入处理。
     *
     * @param v
     *            需要四舍五入的数字
     * @param scale
     *            小数点后保留几位
     * @return 四舍五入后的结果
     */
    public BigDecimal round(String v, int scale) {
        if (scale < 0)
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        BigDecimal b = new BigDecimal(v);
        BigDecimal one = new BigDecimal("1");
        // Dividing by one at the given scale applies HALF_UP rounding, so "2.345" at scale 2 gives
        // 2.35 and "2.344" gives 2.34.
        return b.divide(one, scale,
                BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 转换为float
     */
    public float convertsToFloat(double value) {
        // new BigDecimal(double) keeps the exact binary value of the double, and NaN or infinity
        // throws NumberFormatException.
        BigDecimal one = new BigDecimal(value);
        return one.floatValue();
    }

    public static int convertsToInt(double value) {
        BigDecimal one = new BigDecimal(value);
        // intValue drops the fraction, so 2.9 gives 2 and -2.9 gives -2.
        return one.intValue();
    }

    public long convertsToLong(double value) {
        BigDecimal one = new BigDecimal(value);
        return one.longValue();
    }

    public BigDecimal returnMax(double value1, double value2) {
        BigDecimal one = new BigDecimal(value1);
        BigDecimal two = new BigDecimal(value2);
        return one.max(two);
    }

    /**
     * 谁小返回谁
     */
    public BigDecimal returnMin(double value1, double value2) {
        BigDecimal one = new BigDecimal(value1);
        BigDecimal two = new BigDecimal(value2);
        return one.min(two);
    }

    /**
     * return 0 表示相等
     * return -1 表示小于
     * return 1 表示大于
     */
    private int compareTo(double value1, double value2){
        BigDecimal one = new BigDecimal(value1);
        BigDecimal two = new BigDecimal(value2);
        return one.compareTo(two);
    }

    @Override
    public String toString() {
        return mBigDecimal.toPlainString();
    }
}
