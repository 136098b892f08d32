package com.selvolio.chainup.wedegit.DataPickView.bean;

/**
 * 日期选择的精度
 */
public enum DateType {
    /** 年月日 */
    TYPE_YMD
}
