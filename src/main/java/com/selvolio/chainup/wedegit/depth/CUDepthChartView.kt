/*
 * Draws a market depth chart from a TransactionData order book, using MPAndroidChart for the plot
 * and a few TextViews for the price band. Assigning depthData re-styles the chart, then an anko
 * doAsync block picks a price band around the latest price in the shared liveData4closePrice. It
 * keeps only bids and asks inside that band, and turns their volumes into two cumulative filled
 * lines. Label text, axis limits and the final LineData go back through uiThread blocks. Buy
 * points take x positions 0 to maxSize-1 and sell points start at maxSize, so the two curves meet
 * in the middle.
 */
package com.selvolio.chainup.wedegit.depth

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.gson.JsonArray
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.StringUtils
import kotlinx.android.synthetic.main.depth_chart_com.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Collections

/**
 * Description: depth chart数据展示
 *
 * @Input: TransactionData
 */

class CUDepthChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated only when XML attributes are present. A view built in code with no
     * attrs has no child views, so the synthetic lookups give null; this is why most calls below
     * use safe calls and setData4DepthChart returns early.
     */
    init {
        if (attrs != null) {
            LayoutInflater.from(context).inflate(R.layout.depth_chart_com, this, true)
        }
    }

    val TAG = CUDepthChartView::class.java.simpleName ?: ""

    /**
     * Shared by every instance and only read through .value, never observed. Index 0 holds the
     * latest price as a decimal string and index 1 the display precision parsed with toInt; when
     * the value is null, setData4DepthChart falls back to "1" and 2.
     */
    companion object {
        /**
         * 用于动态获取"最新价格"数据
         */
        var liveData4closePrice = MutableLiveData<List<String>>()

    }

    /**
     * Assigning a non-null value redraws the whole chart at once. Assigning null only stores it
     * and leaves the current drawing in place.
     */
    var depthData: TransactionData? = null
        set(value) {
            field = value
            value?.let {
                this.setData4DepthChart(value)
            }
        }
    /**
     * Only swaps the two tape titles between two pairs of string resources; the chart data is not
     * touched.
     */
    var isContract = false
        set(value) {
            field = value
            if (value) {
                tv_buy_tape_title?.text = context.getString(R.string.more_way)
                tv_sell_tape_title?.text = context.getString(R.string.empty_way)
            } else {
                tv_buy_tape_title?.text = context.getString(R.string.contract_text_buyMarket)
                tv_sell_tape_title?.text =
                    context.getString(R.string.contract_text_sellMarket)
            }
        }

    /**
     * Called at the start of every setData4DepthChart run, so colours and touch settings are
     * re-applied on each update. getMainColorType() with no argument gives the buy colour and
     * getMainColorType(false) the sell colour, matching lineDataSet.
     */
    private fun initDepthChart() {
        //设置depth_chart属性，去除label
        depth_chart?.setNoDataText(StringUtils.getString(R.string.loading))
        depth_chart?.setTouchEnabled(true)

        v_buy_tape?.setBackgroundColor(ColorUtil.getMainColorType())
        v_sell_tape?.setBackgroundColor(ColorUtil.getMainColorType(false))
        tv_buy_tape_title?.setTextColor(ColorUtil.getMainColorType())
        tv_sell_tape_title?.setTextColor(ColorUtil.getMainColorType(false))


        //去掉图例线
        val legend = depth_chart?.getLegend()
        legend?.isEnabled = false

        //禁捏合缩放
        depth_chart?.setScaleEnabled(false)
        depth_chart?.setPinchZoom(false)
        depth_chart?.description?.isEnabled = false
    }

    /**
     * Builds one filled line with no circles, values or highlight, coloured by side. The label is
     * empty, and the legend is disabled in initDepthChart.
     */
    internal fun lineDataSet(yData: ArrayList<Entry>, isBuy: Boolean): LineDataSet {
        val set: LineDataSet
        if (isBuy) {
            set = LineDataSet(yData, "")
            set.color = ColorUtil.getMainColorType()
            set.fillColor = ColorUtil.getMainColorType()
            set.setColor(ColorUtil.getMainColorType())
        } else {
            set = LineDataSet(yData, "")
            set.color = ColorUtil.getMainColorType(false)
            set.fillColor = ColorUtil.getMainColorType(false)
            set.setColor(ColorUtil.getMainColorType(false))
        }
        set.setDrawFilled(true)
        set.isHighlightEnabled = false
        set.lineWidth = 2f
        set.setDrawValues(false)
        set.setDrawCircles(false)
        return set
    }

    /**
     * Drops the chart data and redraws, so the no-data text set in initDepthChart is shown again.
     */
    fun clearDepthChart() {
        depth_chart?.clear()
        depth_chart?.notifyDataSetChanged()
        depth_chart?.invalidate()
    }

    /**
     * Preconditions: tick must be non-null and the chart view must exist, otherwise nothing is
     * drawn. liveData4closePrice should already hold price and precision, because the background
     * block reads it once.
     */
    private fun setData4DepthChart(transactionData: TransactionData) {
        initDepthChart()
        val tick = transactionData.tick ?: return
        depth_chart ?: return
        //-------------------------------------------
        //X轴设置显示位置(顶部显示:XAxis.XAxisPosition.TOP,底部显示XAxis.XAxisPosition.BOTTOM)
        val xAxis = depth_chart.getXAxis()
        //字体颜色
        xAxis.setTextColor(ColorUtil.getColor(R.color.normal_text_color))

        xAxis.setEnabled(true)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        // Only the right axis is shown. The left axis is disabled but still pinned at 0, so both
        // dependencies start the volume scale at zero.
        val rightAxis = depth_chart.getAxisRight()
        rightAxis.setEnabled(true)
        //不显示左侧Y轴
        val leftAxis = depth_chart.getAxisLeft()
        leftAxis.setEnabled(false)
        leftAxis.axisMinimum = 0f

        //设置外侧y坐标轴
        val yAxis = depth_chart.getAxisRight()
        yAxis.axisMinimum = 0f
        yAxis.setDrawGridLines(false)
        yAxis.setDrawAxisLine(false)
        yAxis.position = (YAxis.YAxisLabelPosition.INSIDE_CHART)

        yAxis.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        yAxis.textSize = 10f

        //y轴文字数量
        yAxis.setLabelCount(6, false)

        //---------------------------------------------------------------------------------

        //买盘的变化处理
        val buyList = ArrayList<JsonArray>(tick.buys)
        //卖盘的变化处理
        val sellList = ArrayList<JsonArray>(tick.asks)
        Log.d(TAG, "=======${buyList.isEmpty()}==,${sellList.size}===============")
        // With no bids and no asks there is nothing to plot. MPAndroidChart draws the no-data text
        // only while the chart holds no data, so a chart drawn earlier stays visible.
        if (buyList.isEmpty() && sellList.isEmpty()) {
            depth_chart.setNoDataText(StringUtils.getString(R.string.loading))
            depth_chart.invalidate()
            return
        }

        // The band and volume sums are computed here, off the main thread. Every change to views
        // or axes is wrapped in uiThread, except the final viewport offset call.
        doAsync {
            var closePrice = "1"
            var depthPrecision = 2
            val t = liveData4closePrice.value
            closePrice = t?.get(0) ?: "1"
            depthPrecision = t?.get(1)?.toInt() ?: 2

            //计算阀值
            //默认阀值15%
            var increase = "0.15"

            //限定卖最大值
            var maxLimit = "0.99"

            //买入价格阀值
            var buyRate = "0"
            // buyRate is the relative distance from the latest price down to the last bid. With
            // close 100 and last bid 90, it is (100-90)/100 = 0.1.
            if (buyList.isNotEmpty()) {
                val subPrice = BigDecimalUtils.sub(closePrice, buyList.last().get(0)?.toString()?.trim())
                Log.d(TAG, "BUY的最小值:${buyList.last().get(0).toString().trim()}======")
                Log.d(TAG, "=====BUY差值:$subPrice=====")
                buyRate = BigDecimalUtils.div(subPrice.toPlainString(), closePrice).toPlainString()
            }
            Log.d(TAG, "====BUY 阀值:$buyRate======")
            //卖入价格阀值
            var sellRate = "0"
            Log.d(TAG, "======sellList:${sellList.size}=====")

            // sellRate divides by the highest ask, not by the latest price. With close 100 and
            // highest ask 120, it is 20/120 ≈ 0.1667. Values above 1 are capped at maxLimit 0.99.
            if (sellList.isNotEmpty()) {
                //sell中的价格最大值
                val maxLine = sellList.maxBy { it.get(0).toString().trim().toDouble() }
                val sellMaxPrice = maxLine?.get(0).toString()

                val subPrice = sellMaxPrice.run {
                    BigDecimalUtils.sub(this, closePrice)
                }
                Log.d(TAG, "11===SELL-最大值:$sellMaxPrice======")
                Log.d(TAG, "=====SELL差值:$subPrice=====")
                sellRate = BigDecimalUtils.div(subPrice.toPlainString(), sellMaxPrice).toPlainString()
                Log.d(TAG, "====Sell 阀值:$sellRate======")
                //如果阀值大于1
                if (BigDecimalUtils.compareTo("" + 1, sellRate) < 0) {
                    //那么取0.99
                    sellRate = maxLimit
                }
            }

            Log.d(TAG, "====SELL 阀值:$sellRate======")

            //阀值计算
            var result: String = increase
            //买盘和卖盘的阀值均大于15% 则取较小的阀值
            val buyLimitlt = BigDecimalUtils.compareTo(buyRate, increase)
            Log.d(TAG,"11===BUY-阀值比较：$buyLimitlt")
            val sellLimitlt = BigDecimalUtils.compareTo(sellRate, increase)
            Log.d(TAG,"11===SELL-阀值比较：$sellLimitlt")
            // Picks the band ratio. If both rates are above 0.15, the smaller one is used; if both
            // are below, the larger one. Mixed or equal cases keep 0.15. With buy 0.2 and sell 0.3
            // the result is 0.2; with buy 0.1 and sell 0.1667 it stays 0.15.
            if (buyLimitlt > 0 && sellLimitlt > 0) {
                result = if (BigDecimalUtils.compareTo(buyRate, sellRate) > 0) sellRate else buyRate
            }
            //买盘和卖盘的阀值均小于15% 则取较大的阀值
            if (buyLimitlt < 0 && sellLimitlt < 0) {
                result = if (BigDecimalUtils.compareTo(buyRate, sellRate) > 0) buyRate else sellRate
            }

            Log.d(TAG,"11===阀值${result}======")

            //增加边界max值
            val maxPrice = BigDecimalUtils.mul(BigDecimalUtils.sub("1", result).toPlainString(), closePrice)
            Log.d(TAG,"11===buy:Rate${result},边界值:$maxPrice")
            //计算卖单的边界值
            val sellPrice = BigDecimalUtils.add("1", result)
            // minPrice is the bound used to cut the asks: (1 + result) × close, for example 1.15 ×
            // 100 = 115.
            val minPrice = BigDecimalUtils.mul((sellPrice).toPlainString(), closePrice)
            Log.d(TAG,"11===Sell:Rate${sellPrice},边界值:$minPrice=")

            // Shows the two band edges and the latest price. The edges go through divForDown with
            // depthPrecision.
            uiThread {
                //设置边界值

                tv_buy_price?.text =
                    BigDecimalUtils.divForDown(maxPrice.toPlainString(), depthPrecision).toPlainString()
                tv_close_price?.text = closePrice
                tv_sell_price?.text =
                    BigDecimalUtils.divForDown(minPrice.toPlainString(), depthPrecision).toPlainString()
            }

            //卖盘取截点之后的数据
            var sellTapeAmount = 0.0  //卖盘交易量总和
            var sellValues: List<JsonArray> = listOf() // 截点后的数据
            // Scans asks from the end backwards until one priced at or above minPrice. next() then
            // steps past it, so nextIndex is the first element of the trailing run priced below
            // minPrice. With prices [130,120,110,105] and minPrice 115, sellValues is [110,105].
            // If no ask reaches minPrice, the whole list is kept.
            if (sellList.isNotEmpty()) {
                sellList?.run {
                    if (!isEmpty()) {
                        val i = this.listIterator(size)
                        while (i.hasPrevious()) {
                            if (BigDecimalUtils.compareTo(minPrice.toPlainString(), i.previous().get(0).toString().trim()) <= 0) {
                                i.next()
                                break
                            }
                        }
                        sellValues = if (this.size - i.nextIndex() == 0) listOf() else map { it }.subList(i.nextIndex(), this.size)
                    }
                }
                sellValues.forEach {
                    sellTapeAmount += it.get(1).asDouble
                }
            }
            Log.d(TAG, "==========卖盘：===交易量总和：$sellTapeAmount")

            //买盘取边界值之后的截点
            var buyTapeAmount = 0.0 //买盘交易量总和
            var buyValues: List<JsonArray> = listOf()
            // Keeps the leading bids until the first one priced below maxPrice. With prices
            // [99,95,90,84,80] and maxPrice 85, buyValues is [99,95,90]; anything after the first
            // low price is dropped even if it is higher.
            if (buyList.isNotEmpty()) {
                val buyValues1 = mutableListOf<JsonArray>()
                for (jsonArray in buyList) {
                    val price = jsonArray.get(0).toString().trim()
                    if (BigDecimalUtils.compareTo(price, maxPrice.toPlainString()) < 0) {
                        break
                    } else {
                        buyValues1.add(jsonArray)
                    }
                }

                buyValues = buyValues1

                Log.d(TAG, "===买盘满足阀值的SUBList-size:${buyValues.size},$buyValues,index:${maxPrice.toPlainString()}==========")
                buyValues.forEach {
                    buyTapeAmount += it.get(1).asDouble //累计成交量
                }
                Log.d(TAG, "==========买盘：===交易量总和：$buyTapeAmount")
            }

            //买盘&卖盘大值 :作为数据的最大值
            val chartDataMaxCounts = maxOf(buyTapeAmount, sellTapeAmount)
            // The formatter maps an x value to an entry of xLabels by taking the remainder of its
            // size.
            uiThread {
            yAxis.axisMaximum = chartDataMaxCounts.toFloat()
            val xLabels = ArrayList<String>() //x轴的显示

            //X轴显示标签数量
            xAxis.setLabelCount(3, false)
            //不启用granularity
            xAxis.setGranularityEnabled(false)
            //font color
            xAxis.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
            xAxis.textSize = 10f

            Log.d(TAG, "=====X轴:$xLabels=========")
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                    Log.d(TAG, "=====X轴:=====value:$value,index:$dataSetIndex=======")
                    val index = value.toInt() % xLabels.size
                    return xLabels[index]
                }
            }

            xAxis.setAvoidFirstLastClipping(true)
            }

            val buyEntries: ArrayList<Entry> = ArrayList()
            val buyValuesSize = buyValues.size
            val sellValuesSize = sellValues.size
            // Both sides are padded to maxSize points, so each half of the x range has the same
            // width.
            val maxSize = maxOf(buyValuesSize, sellValuesSize)
            Log.d(TAG, "========buySize:$buyValuesSize,sellSize:$sellValuesSize,maxSize:$maxSize=========")
            if (buyValues.isNotEmpty()) {
                for (i in 0 until maxSize) {
                    // The first maxSize - buySize positions repeat the full bid total, giving a
                    // flat stretch on the left.
                    if (i < maxSize - buyValuesSize) {  //超出真实数据长度时
                        val index = i
                        var totalCounts = 0.0
                        buyValues.forEach {
                            totalCounts += it.get(1).asDouble
                        }
                        val entry = Entry(index.toFloat(), totalCounts.toFloat())
                        buyEntries.add(entry)
                    } else {
                        // This reduces to maxSize - i, the number of leading bids summed. With
                        // buySize 3 and maxSize 5, x=0..2 carry the full total of 3 bids, x=3 sums
                        // 2 bids and x=4 sums 1.
                        val index = (maxSize - buyValuesSize) + (buyValuesSize - 1) - i + 1
                        var totalCounts = 0f
                        for (j in 0 until index) {
                            totalCounts += buyValues[j].get(1).asFloat
                        }
                        buyEntries.add(Entry(i.toFloat(), totalCounts))
                    }
                }
            } else {
                // With no bids in the band, a zero line keeps the left half of the x range filled.
                for (i in 0 until maxSize) {
                    buyEntries.add(Entry(i.toFloat(), 0f))
                }
            }

            Log.d(TAG, "========BUY:${buyEntries.size}========")
            // MPAndroidChart expects line entries ordered by ascending x.
            Collections.sort(buyEntries, EntryXComparator())
            buyEntries?.forEach {
                Log.d(TAG, "=====${it.x}=${it.y}")
            }
            val buyDataSet = lineDataSet(buyEntries, true)

            val sellValuesSize2 = sellValues.size
            Log.d(TAG, "========sellSize:$sellValuesSize2===========")
            val sellEntries = ArrayList<Entry>()
            if (sellValues.isNotEmpty()) {
                // Sell point i sits at x = maxSize + i and sums the first i+1 kept asks. Positions
                // past sellSize repeat the full total. With sellSize 2 and maxSize 5: x=5 holds
                // v1, x=6 holds v1+v2, and x=7..9 hold the same sum.
                for (i in 0 until maxSize) {
                    if (i < sellValuesSize) {
                        val index2 = (i + 1)
                        var totalCounts = 0f
                        for (j in 0 until index2) {
                            totalCounts += sellValues[j].get(1).asFloat
                        }
                        val entryIndex = (maxSize + i).toFloat()
                        val entry = Entry(entryIndex, totalCounts)
                        Log.d(TAG, "=====SELL=======i:$entryIndex === price:${sellValues[i].get(0).asFloat}, vol:$totalCounts====")
                        sellEntries.add(entry)
                    } else {
                        val entryIndex = (i + maxSize).toFloat()
                        val totalCounts = sellValues.sumByDouble { it.get(1).asDouble }.toFloat()
                        sellEntries.add(Entry(entryIndex, totalCounts))
                    }
                }
                // Adds two more points at x = maxSize and maxSize+1. These share x values with
                // points already added, and the sort that follows keeps them beside each other.
                if (sellValuesSize == 1) {//只有一个值的时候添加两个点:这样才能和买 几个对称
                    for (j in 0..1) {
                        val entryIndex = (j + maxSize).toFloat()
                        val totalCounts = sellValues.sumByDouble { it.get(1).asDouble }.toFloat()
                        sellEntries.add(Entry(entryIndex, totalCounts))
                    }
                }
            } else {
                // With no asks in the band, the right half is drawn as a zero line starting at x =
                // maxSize.
                for (i in 0 until maxSize) {
                    val entryIndex = (i + maxSize).toFloat()
                    sellEntries.add(Entry(entryIndex, 0f))
                }
            }
            Log.d(TAG, "========SELL:${sellEntries.size}========")
            Collections.sort(sellEntries, EntryXComparator())
            val sellDataSet = lineDataSet(sellEntries, false)
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(buyDataSet)
            dataSets.add(sellDataSet)
            // Buy is data set 0 and sell is data set 1. The chart picks up the new data only on
            // the main thread, followed by a redraw.
            val data = LineData(dataSets)
            uiThread {
                depth_chart.data = data
                //刷新
                depth_chart.invalidate()
            }
            // Removes all viewport padding so the plot fills the whole view; the labels sit inside
            // the chart area.
            depth_chart?.run {
                setViewPortOffsets(0f, 0f, 0f, 0f)

            }
        }
    }
}
