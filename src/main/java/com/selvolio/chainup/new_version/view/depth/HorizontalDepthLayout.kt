/*
 * Shows an order book as rows of sell and buy prices, each with a quantity bar scaled against the
 * largest volume, plus controls for price precision and for which side is shown. On creation it
 * inflates its layout, builds precision options from the current pair's depth string, and
 * subscribes to shared live data for pair changes and depth snapshots. Each snapshot goes through
 * refreshDepthView, which finds the peak volume and passes it to sellTape and buyTape. Those
 * methods write into the row views that initDetailView builds and keeps in sellViewList and
 * buyViewList, so rows must exist before a snapshot is drawn. changeTape rebuilds the rows with a
 * different count and redraws from the last stored snapshot.
 */
package com.selvolio.chainup.new_version.view.depth

import android.arch.lifecycle.Observer
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonArray
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.SymbolInterceptUtils
import kotlinx.android.synthetic.main.depth_horizontal_layout.view.*
import kotlin.math.max

/**
 * The context passed in must be a NewMainActivity, because both live-data subscriptions in init
 * cast it to one, and the cast throws otherwise.
 */
class HorizontalDepthLayout  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr){

    val TAG = this::class.java.simpleName

    /**
     * Row views for asks; index 0 is the top row, and the tape methods fill rows by this index.
     */
    private var sellViewList = mutableListOf<View>()
    private var buyViewList = mutableListOf<View>()
    /**
     * Observers registered with observeForever on liveData4Color, kept so initDetailView can
     * remove them before rebuilding; otherwise discarded rows would go on receiving colour
     * updates.
     */
    private val colorObservers = mutableListOf<Observer<Int>>()
    /**
     * Number of decimal places passed to SymbolInterceptUtils.interceptData when formatting
     * prices.
     */
    var depth_level = 0
    /**
     * Decimal counts as strings, one per option in the pair's depth string, indexed the same way
     * as CVCTradeFragment.curDepthIndex.
     */
    val depthLevels=ArrayList<String>()

    var dialog: TDialog?=null
    var tapeDialog: TDialog?=null
    /**
     * Last snapshot received; changeTape redraws from it after the rows are rebuilt.
     */
    var transactionData: TransactionData? =null
    /**
     * The setter also pushes the pair into trade_amount_view and refreshes its price, so assigning
     * here keeps the amount view in step.
     */
    var coinMapBean: CoinMapBean = PublicInfoManager.getInstance().currentCoinMap
        set(value) {
            field=value
            trade_amount_view?.coinMapBean=value
            trade_amount_view?.setPrice()
        }
    /**
     * Side mode: 0 shows both sides, 1 only buys, 2 only sells; it also preselects the entry in
     * the tape dialog.
     */
    var tapeLevel=0

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.depth_horizontal_layout, this, true)
        // split always returns at least one element, so an empty depth string yields a single
        // option "0".
        val depth = coinMapBean.depth.orEmpty().split(",")
        if (depth.isNotEmpty()) {
            for (option in depth) {
                val depthStr = if (option.contains(".")) {
                    // Counts decimals after removing "0.": "0.0001" becomes "0001", which gives 4,
                    // "0.1" gives 1, and a whole step like "1" gives 0.
                    option.replace("0.", "").length.toString()
                } else {
                    "0"
                }
                depthLevels.add(depthStr)
            }
        }
        // Throws if the shared curDepthIndex is not within the options just built.
        depth_level =  depthLevels.get(CVCTradeFragment.curDepthIndex).toInt()
        tv_change_depth?.text=context.getString(R.string.kline_action_depth)+depth_level
        //监听交易对变化
        CVCTradeFragment.liveData4CoinMapBean.observe((context as NewMainActivity),Observer{
            coinMapBean=it!!
            val depth = it.depth


            // A pair with no depth string keeps the previous options and precision.
            if (depth != null) {
                depthLevels.clear()
                val depth = depth.split(",")
                if (depth.isNotEmpty()) {
                    for (option in depth) {
                        val depthStr = if (option.contains(".")) {
                            option.replace("0.", "").length.toString()
                        } else {
                            "0"
                        }
                        depthLevels.add(depthStr)
                    }
                }
                depth_level =  depthLevels.get(CVCTradeFragment.curDepthIndex).toInt()
                tv_change_depth?.text=context.getString(R.string.kline_action_depth)+depth_level
            }
        })

        tv_change_depth?.setOnClickListener {
            // The preselected entry is found by matching depth_level's text; indexOf gives -1 when
            // no option matches.
            dialog= NewDialogUtils.showBottomListDialog(context,depthLevels,depthLevels.indexOf(depth_level.toString()),object :NewDialogUtils.DialogOnclickListener{
                override fun clickItem(data: ArrayList<String>, item: Int) {
                    dialog?.dismiss()
                    Log.d(TAG,"=======curDepth:${CVCTradeFragment.curDepthIndex},click:${item}=====")
                    // Compares against the shared index, not the local one; only the live data is
                    // posted here, and curDepthIndex is not changed in this method.
                    if (CVCTradeFragment.curDepthIndex!=item){
                        tv_change_depth?.text=context.getString(R.string.kline_action_depth)+data[item]
                        depth_level = data[item].toInt()
                        CVCTradeFragment.liveData4depthLevel.postValue(item)
                    }

                }

            })
        }
        // Every snapshot is stored before drawing so a later changeTape can redraw it; it!! throws
        // on a null post.
        CVCTradeFragment.liveData4depth.observe((context as NewMainActivity),Observer{
            transactionData=it
            refreshDepthView(it!!)

        })
        // Starts with five rows per side before any snapshot arrives.
        initDetailView()

        ib_tape?.setOnClickListener {
            // Array order matches the tapeLevel values 0, 1 and 2 used by changeTape.
            val tape= arrayOf(
                context.getString(R.string.contract_text_defaultMarket),
                context.getString(R.string.contract_text_buyMarket),
                context.getString(R.string.contract_text_sellMarket)
            )
            tapeDialog= NewDialogUtils.showBottomListDialog(context,arrayListOf(*tape),tapeLevel,object :NewDialogUtils.DialogOnclickListener{
                override fun clickItem(data: ArrayList<String>, item: Int) {
                    tapeDialog?.dismiss()
                    tapeLevel=item
                    changeTape(item)
                }
            })
        }

    }

    /**
     * Mode 0 shows both sides with five rows each; modes 1 and 2 hide the other side and the
     * divider and use ten rows. Any other value rebuilds nothing. needData false skips the redraw,
     * leaving the rebuilt rows blank.
     */
    fun changeTape(item: Int, needData: Boolean = true) {


          when(item){
            0->{
                ll_buy_price?.visibility=View.VISIBLE
                ll_sell_price?.visibility=View.VISIBLE
                v_tape_line?.visibility=View.VISIBLE
                ColorUtil.setTapeIcon(ib_tape,0)
                initDetailView()

            }
            1->{
                ll_buy_price?.visibility=View.VISIBLE
                ll_sell_price?.visibility=View.GONE
                v_tape_line?.visibility=View.GONE
                ColorUtil.setTapeIcon(ib_tape,1)
                initDetailView(10)
            }
            2->{
                ll_buy_price?.visibility=View.GONE
                v_tape_line?.visibility=View.GONE
                ll_sell_price?.visibility=View.VISIBLE
                ColorUtil.setTapeIcon(ib_tape,2)
                initDetailView(10)

            }
        }
        if (needData){
            refreshDepthView(transactionData)
        }
    }


    /**
     * Both lists always end up with the same number of rows, including for the side that is
     * hidden.
     */
    fun initDetailView(items:Int=5) {
        sellViewList.clear()
        buyViewList.clear()
        // Old observers are removed before the lists are cleared, while they are still reachable.
        colorObservers.forEach { PublicInfoManager.liveData4Color.removeObserver(it) }
        colorObservers.clear()
        if ((ll_buy_price?.childCount ?: 0) > 0) {
            ll_buy_price.removeAllViews()
        }
        if ((ll_sell_price?.childCount ?: 0) > 0) {
            ll_sell_price.removeAllViews()
        }
        for (i in 0.until(items)) {
            val sellView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_transaction_detail, null)
            // Sell prices use the colour from getMainColorType(false), buy prices the default one.
            // Both follow changes to the colour setting; the rows' observers are removed when
            // the rows are rebuilt.
            colorObservers.add(Observer {
                sellView.findViewById<TextView>(R.id.tv_price_item)?.setTextColor(ColorUtil.getMainColorType(false))
            })
            // observeForever is not tied to a lifecycle, so these observers are removed only by
            // the next initDetailView call.
            PublicInfoManager.liveData4Color.observeForever(colorObservers.last())

            // Tapping a row copies its price into et_price, but only in price type 0 and only for
            // real values; the "--" placeholder written by the tape methods is skipped.
            sellView.setOnClickListener {
                val price = sellView.findViewById<TextView>(R.id.tv_price_item)?.text.toString()
                if (!TextUtils.isEmpty(price) && price != "--" && price != "null") {
                    if (trade_amount_view?.priceType == 0) {
                        Log.d(TAG, "=====result:$price=====type:${trade_amount_view?.priceType}")
                        Log.d(TAG, "=====result:$coinMapBean.price=====type:${coinMapBean.price}")
                        // findViewById searches this layout's own descendants, so et_price must
                        // sit inside this view for the tap to have any effect.
                        findViewById<EditText>(R.id.et_price)?.setText(BigDecimalUtils.divForDown(price, coinMapBean.price).toPlainString())
                    }
                }
            }
            sellViewList.add(sellView)

            val buyView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_transaction_detail, null)
            colorObservers.add(Observer {
                buyView.findViewById<TextView>(R.id.tv_price_item)?.setTextColor(ColorUtil.getMainColorType())
            })
            PublicInfoManager.liveData4Color.observeForever(colorObservers.last())
            buyView.setOnClickListener {
                val price = buyView.findViewById<TextView>(R.id.tv_price_item)?.text.toString()
                if (!TextUtils.isEmpty(price) && price != "--" && price != "null") {
                    if (trade_amount_view?.priceType == 0) {
                        Log.d(TAG, "=====result:$price=====type:${trade_amount_view?.priceType}")
                        Log.d(TAG, "=====result:$coinMapBean.price=====type:${coinMapBean.price}")
                        findViewById<EditText>(R.id.et_price)?.setText(BigDecimalUtils.divForDown(price, coinMapBean.price).toPlainString())
                        // Buy rows also fill the converted price, using the global currentCoinMap
                        // rather than the coinMapBean property.
                        findViewById<TextView>(R.id.tv_convert_price)?.text = RateManager.getCNYByCoinMap(PublicInfoManager.getInstance().currentCoinMap, price)
                    }
                }
            }
            buyViewList.add(buyView)
        }
        // Rows are added in list order, so list index 0 is the first child shown.
        for (view in buyViewList) {
            ll_buy_price?.addView(view)
        }
        for (view in sellViewList) {
            ll_sell_price?.addView(view)
        }
    }

    /**
     * Takes the largest volume (element 1) on each side and uses the larger of the two. A side
     * with no entries counts as 1, so asks peaking at 0.4 with no buys give maxVol 1 and every bar
     * stays below full length.
     */
    fun refreshDepthView(transactionData: TransactionData?) {
        if (transactionData==null ||transactionData?.tick==null) return
        var maxVol1: Float? = null
        var maxVol2: Float? = null
        transactionData?.tick?.asks?.iterator()?.apply {
            if (hasNext()) {
                val next = next()
                var max = 0f
                // The first entry seeds the maximum; later entries replace it only when strictly
                // larger.
                max = next[1].asFloat
                var asks: JsonArray = next
                while (hasNext()) {
                    val next1 = next()
                    if (max < next1[1].asFloat) {
                        max = next1[1].asFloat
                        asks = next1
                    }
                }
                maxVol1 = asks[1].asFloat
            }
        }
        Log.d(TAG, "========askMAX:${maxVol1 ?: 1f}=======")
        transactionData?.tick?.buys?.iterator()?.apply {
            if (hasNext()) {
                val next = next()
                var max = 0f
                max = next[1].asFloat
                var buys: JsonArray = next
                while (hasNext()) {
                    val next1 = next()
                    if (max < next1[1].asFloat) {
                        max = next1[1].asFloat
                        buys = next1
                    }
                }
                maxVol2 = buys[1]?.asFloat ?: 1f
            }
        }
        Log.d(TAG, "========buyMAX:${maxVol2 ?: 1f}=======")
        val maxVol =
             max(
                 maxVol1 ?: 1f,
                 maxVol2 ?: 1f
             )
        Log.d(TAG, "========maxVol:${maxVol}=========")
        // Non-null is guaranteed by the early return at the top.
        sellTape(transactionData!!.tick,maxVol)
        buyTape(transactionData!!.tick,maxVol)
    }

    /**
     * Sorting by descending price puts the lowest ask in the bottom row, next to the buy list. The
     * sort works in place on the tick, so the stored snapshot stays sorted.
     */
    private fun sellTape(tick: TransactionData.Tick, maxVol: Float) {

        //深度靠底部
        if (tick.asks.size > 1) {
            tick?.asks?.sortByDescending {
                it[0].asDouble
            }
        }
        for ( i in 0.until(sellViewList.size)){
            if (tick.asks.size>sellViewList.size){
                // With more asks than rows, only the last entries are kept, which are the lowest
                // prices after the sort.
                val asks=tick.asks?.subList(tick.asks.size-sellViewList.size,tick.asks.size)
                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).setBackgroundColor(
                    ColorUtil.getMinorColorType(
                        false
                    )
                )
                val layoutParams = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams
                // The bar spans at most half the view's measured width; for example, volume 2 with
                // maxVol 8 on a 400 px view gives 2 / 8 * 400 / 2 = 50 px. Before layout,
                // measuredWidth is 0 and so is every bar.
                val value=(asks?.get(i)?.get(1)?.asFloat!! / maxVol * measuredWidth / 2).toFloat()
                Log.d(TAG, "=======sell-1:$value:=====${asks?.get(i)?.get(1)?.asFloat}m:$measuredWidth")
                layoutParams.width = value.toInt()
                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams = layoutParams
                sellViewList[i].findViewById<TextView>(R.id.tv_price_item).text = SymbolInterceptUtils.interceptData(asks?.get(i)?.get(0).toString().replace("\"", "").trim(),depth_level,"price")
                sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item).text = BigDecimalUtils.showDepthVolume(asks?.get(i)?.get(1).toString())
            }else{
                // With fewer asks than rows, limit counts the empty rows at the top: five rows and
                // three asks give limit 2, so rows 0 and 1 show "--" and rows 2 to 4 show asks 0
                // to 2. Equal counts take this branch with limit 0.
                val limit=sellViewList.size-tick.asks.size
                sellViewList[i].findViewById<TextView>(R.id.tv_price_item).text = "--"
                sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item).text ="--"
                if (i<limit) continue
                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).setBackgroundColor(
                    ColorUtil.getMinorColorType(
                        false
                    )
                )
                val layoutParams = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams
                layoutParams.width = (tick?.asks?.get(i-limit)?.get(1)?.asFloat!! / maxVol * measuredWidth / 2).toInt()
                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams = layoutParams
                sellViewList[i].findViewById<TextView>(R.id.tv_price_item).text = SymbolInterceptUtils.interceptData(tick.asks[i-limit]?.get(0).toString().replace("\"", "").trim(),depth_level,"price")
                sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item).text = BigDecimalUtils.showDepthVolume(tick.asks[i-limit]?.get(1).toString())
            }

        }
    }

    /**
     * Sorting by descending price puts the highest bid in the top row, next to the asks. Bids
     * beyond the row count are not shown, and spare rows get "--" with a transparent background.
     */
    private fun buyTape(tick: TransactionData.Tick, maxVol: Float) {

        //深度靠顶部
        if (tick.buys.size > 1) {
            tick?.buys?.sortByDescending {
                it[0].asDouble
            }
        }
        for ( i in 0.until(buyViewList.size)){
            if (tick.buys.size>i){
                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).setBackgroundColor(
                    ColorUtil.getMinorColorType()
                )
                val layoutParams = buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams
                // Same scaling as the sell bars: volume over maxVol, times half the measured
                // width.
                layoutParams.width = (tick?.buys?.get(i)?.get(1)?.asFloat!! / maxVol * measuredWidth / 2).toInt()
                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).layoutParams = layoutParams
                buyViewList[i].findViewById<TextView>(R.id.tv_price_item).text = SymbolInterceptUtils.interceptData(tick.buys[i]?.get(0).toString().replace("\"", "").trim(),depth_level,"price")
                buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item).text = BigDecimalUtils.showDepthVolume(tick.buys[i]?.get(1).toString().trim())
            }else{
                buyViewList[i].findViewById<TextView>(R.id.tv_price_item).text = "--"
                buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item).text ="--"
                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item).setBackgroundResource(R.color.transparent)
            }
        }
    }

    /**
     * Each time the view becomes visible it re-reads the shared curDepthIndex, so the precision
     * label and formatting follow the current shared selection; an index outside depthLevels
     * throws here.
     */
    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility==View.VISIBLE){
            Log.d(TAG,"======curDepthIndex:${CVCTradeFragment.curDepthIndex}=======")
            val depthStr=depthLevels[CVCTradeFragment.curDepthIndex]
            depth_level =  depthStr.toInt()
            tv_change_depth?.text=context.getString(R.string.kline_action_depth)+depth_level
        }
    }

}
