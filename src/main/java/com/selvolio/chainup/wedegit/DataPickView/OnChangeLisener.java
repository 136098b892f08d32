/*
 * Callback that receives each newly selected date as the picker changes.
 */
package com.selvolio.chainup.wedegit.DataPickView;

import java.util.Date;

/**
 * 选择的日期变化时回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
