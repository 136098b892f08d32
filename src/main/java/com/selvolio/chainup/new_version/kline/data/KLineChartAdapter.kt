package com.selvolio.chainup.new_version.kline.data

import android.database.DataSetObservable
import android.database.DataSetObserver
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the candles the chart draws, oldest first, and tells the chart when they change.
 * Its positions are those of the caller's klineData.
 */
class KLineChartAdapter {
    private val datas = ArrayList<KLineBean>()
    private val observable = DataSetObservable()
    private var dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    fun getCount(): Int = datas.size

    fun getItem(position: Int): KLineBean = datas[position]

    /**
     * The candle's start time ("id", in seconds) in the date format set last.
     */
    fun getDate(position: Int): String = dateFormat.format(Date(datas[position].id * 1000))

    fun setDateFormat(pattern: String) {
        dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        observable.notifyChanged()
    }

    /**
     * Callers hand over the whole history they have just parsed for the current time scale, so it
     * takes the place of the candles held before (those of the previous scale or connection).
     */
    fun addFooterData(data: List<KLineBean>) {
        datas.clear()
        datas.addAll(data)
        observable.notifyChanged()
    }

    //追加最新一根K线
    fun addItem(bean: KLineBean) {
        datas.add(bean)
        observable.notifyChanged()
    }

    //替换某一根K线(最新一根仍在变化时)
    fun changeItem(position: Int, bean: KLineBean) {
        datas[position] = bean
        observable.notifyChanged()
    }

    fun registerDataSetObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }
}
