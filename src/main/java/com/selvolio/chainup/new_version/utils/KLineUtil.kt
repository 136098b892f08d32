/*
 * Stores the chart's time-scale index and its main and vice indicator indexes in one private
 * SharedPreferences file. Each index defaults to 0 when never saved. The setters use apply, so the
 * next read sees the new value at once while the disk write happens in the background.
 */
package com.selvolio.chainup.new_version.utils

import android.content.Context
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.ChainUpApp

/**
 * K 线的周期与主图、副图指标选择（存在本地，下次打开沿用）
 */
object KLineUtil {

    private const val PREFS = "kline_setting"
    private const val KEY_TIME_INDEX = "cur_time_index"
    private const val KEY_MAIN_INDEX = "main_index"
    private const val KEY_VICE_INDEX = "vice_index"

    private fun prefs() = ChainUpApp.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * 当前周期在周期列表（PublicInfoManager.getKLineScale，第 0 项为分时）里的位置
     */
    fun getCurTime4Index(): Int = prefs().getInt(KEY_TIME_INDEX, 0)

    val curTime4Index: Int
        /**
         * Renamed on the JVM because the property's default getter name would clash with
         * getCurTime4Index().
         */
        @JvmName("curTime4IndexValue") get() = getCurTime4Index()

    /**
     * 当前周期：位置到周期名（如 "15min"）的单项映射；保存的位置超出列表时回到第 0 项
     */
    fun getCurTime4KLine(): Map<Int, String> {
        val scales = PublicInfoManager.getKLineScale()
        var index = getCurTime4Index()
        // A saved index can outlast a shorter scale list. Index 0 is still read afterwards, so the
        // scale list needs at least one entry.
        if (index !in scales.indices) index = 0
        return linkedMapOf(index to scales[index])
    }

    fun setCurTime4KLine(index: Int) {
        prefs().edit().putInt(KEY_TIME_INDEX, index).apply()
    }

    fun getMainIndex(): Int = prefs().getInt(KEY_MAIN_INDEX, 0)

    fun setMainIndex(index: Int) {
        prefs().edit().putInt(KEY_MAIN_INDEX, index).apply()
    }

    fun getViceIndex(): Int = prefs().getInt(KEY_VICE_INDEX, 0)

    fun setViceIndex(index: Int) {
        prefs().edit().putInt(KEY_VICE_INDEX, index).apply()
    }
}
