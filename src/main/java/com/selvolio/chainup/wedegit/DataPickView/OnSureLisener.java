/*
 * Callback that receives the selected date when confirm is pressed.
 */
package com.selvolio.chainup.wedegit.DataPickView;

import java.util.Date;

/**
 * 点确定时回调选中的日期
 */
public interface OnSureLisener {
    void onSure(Date date);
}
