package com.selvolio.chainup.ui.newi

import com.github.mikephil.charting.highlight.Highlight

/**
 * index is -1 when nothing is selected and 0 or more once an entry is selected.
 */
interface KLineOnClickListener {
    /**
     * 刷新K线数据
     * @param index       默认从-1开始，选中要修改为>=0
     * @param x
     */
    fun refreshKLineDate(index: Int, x: Int, h: Highlight)

}
