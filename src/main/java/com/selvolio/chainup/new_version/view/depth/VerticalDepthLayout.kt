/*
 * Shows five sell rows and five buy rows of an order book, each with a price, a quantity and a
 * background bar whose width is that row's quantity relative to the largest quantity on either
 * side. The constructor inflates the layout and turns the coin map's comma-separated depth string
 * into decimal-place options. It then subscribes to CVCTradeFragment's LiveData, so each depth
 * update goes through refreshDepthView and each coin map update rebuilds the options. Tapping a
 * filled row copies its price into et_price when the TradeView's priceType is 0. Observers are
 * removed on detach and added again on attach, and bar widths use itemWidth, which is measured
 * after the first layout pass.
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
import org.jetbrains.anko.backgroundColor
import kotlin.math.max

class VerticalDepthLayout : LinearLayout {

    val TAG = VerticalDepthLayout::class.java.simpleName
    /**
     * Both lists hold the row views in top-to-bottom order; clearDepthView and refreshDepthView
     * address rows by index in them.
     */
    private var sellViewList: MutableList<View> = arrayListOf()
    private val buyViewList: MutableList<View> = arrayListOf()
    /**
     * One decimal-place count per entry of the coin map's depth string, kept as strings so they
     * can be shown in the dialog; CVCTradeFragment.curDepthIndex indexes this list.
     */
    val depthLevels = arrayListOf<String>()
    /**
     * Number of decimal places passed to SymbolInterceptUtils.interceptData when price text is
     * formatted.
     */
    var depth_level = 0
    /**
     * Pixel width of a full row. It stays 1 until the posted measurement in initDepthView runs, so
     * bars drawn before then are at most 1 px wide.
     */
    var itemWidth = 1
    var dialog: TDialog? = null
    private lateinit var coinMapObserver: Observer<CoinMapBean>
    private lateinit var depthObserver: Observer<TransactionData>

    /**
     * The initial value is read once from PublicInfoManager. The setter pushes each new bean into
     * the TradeView and calls setPrice so that view works from the new coin.
     */
    var coinMapBean: CoinMapBean = PublicInfoManager.getInstance().currentCoinMap
        set(value) {
            field = value
            findViewById<TradeView>(R.id.trade_amount_view)?.coinMapBean = value
            findViewById<TradeView>(R.id.trade_amount_view)?.setPrice()
        }

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.depth_vertical_layout, this, true)
        // split always returns at least one element, so the isNotEmpty branch is taken and
        // depthLevels gets at least one entry.
        val coinMapDepth = coinMapBean.depth.orEmpty().split(",")
        if (coinMapDepth.isNotEmpty()) {
            coinMapDepth.forEach { depth ->
                val depth_c = if (depth.contains(".")) {
                    // Counts digits after removing "0.": "0.00100" becomes "00100", giving 5, and
                    // "0.01" gives 2. An entry without a dot, such as "1", maps to "0".
                    depth.replace("0.", "").length.toString()
                } else {
                    "0"
                }
                depthLevels.add(depth_c)
            }
        }
        //计算深度,0.00100  ----》depth=5
        depth_level = depthLevels[CVCTradeFragment.curDepthIndex].toInt()
        findViewById<TextView>(R.id.tv_change_depth)?.text =
            context.getString(R.string.kline_action_depth) + depth_level

        coinMapObserver = object : Observer<CoinMapBean> {
            override fun onChanged(t: CoinMapBean?) {
                // The depth list is rebuilt from the new coin map before the level is re-read. If
                // depth is null, the previous list is kept.
                val coinMapDepth = t!!.depth?.split(",") ?: return
                // Cleared first so that levels from the previous coin are not mixed with the new
                // ones.
                depthLevels.clear()
                if (coinMapDepth.isNotEmpty()) {
                    coinMapDepth.forEach { depth ->
                        val depth_c = if (depth.contains(".")) {
                            depth.replace("0.", "").length.toString()
                        } else {
                            "0"
                        }
                        depthLevels.add(depth_c)
                    }
                }
                //计算深度,0.00100  ----》depth=5
                depth_level = depthLevels[CVCTradeFragment.curDepthIndex].toInt()
                findViewById<TextView>(R.id.tv_change_depth)?.text =
                    context.getString(R.string.kline_action_depth) + depth_level
            }
        }
        // Uses the hosting activity as lifecycle owner, so the context must be a NewMainActivity
        // or the cast throws. onAttachedToWindow registers the same observer with the same owner
        // again, which LiveData accepts.
        CVCTradeFragment.liveData4CoinMapBean.observe(this.context as NewMainActivity, coinMapObserver)




        findViewById<TextView>(R.id.tv_change_depth)?.setOnClickListener {
            // The dialog preselects the entry equal to the current level. indexOf gives -1 if the
            // level text is not in the list.
            dialog = NewDialogUtils.showBottomListDialog(context,
                depthLevels,
                depthLevels.indexOf(depth_level.toString()),
                object : NewDialogUtils.DialogOnclickListener {
                    override fun clickItem(data: ArrayList<String>, item: Int) {
                        dialog?.dismiss()
                        // Picking the entry already selected only closes the dialog. Otherwise the
                        // label and depth_level change here at once, and the chosen index, not the
                        // level, is posted to liveData4depthLevel. curDepthIndex is not assigned
                        // here.
                        if (CVCTradeFragment.curDepthIndex != item) {
                            findViewById<TextView>(R.id.tv_change_depth)?.text =
                                context.getString(R.string.kline_action_depth) + data[item]
                            depth_level = data[item].toInt()
                            CVCTradeFragment.liveData4depthLevel.postValue(item)
                        }
                    }
                })
        }

        depthObserver = object : android.arch.lifecycle.Observer<TransactionData> {
            override fun onChanged(t: TransactionData?) {
                // The emitted value is treated as non-null.
                refreshDepthView(t!!)
            }

        }
        CVCTradeFragment.liveData4depth.observe(this.context as NewMainActivity, depthObserver)


        /** 初始化深度View */
        initDepthView()
    }

    /**
     * 初始化深度View
     */
    private fun initDepthView() {
        // Builds exactly five rows per side; clearDepthView's fixed loop of 5 depends on this
        // count.
        for (i in 1..5) {
            val sellView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_depth_sell, null)
            // Sell prices pass false to getMainColorType, and buy prices use its default, so the
            // two sides differ in color.
            sellView.findViewById<TextView>(R.id.tv_price_item_for_depth).setTextColor(
                ColorUtil.getMainColorType(false)
            )
            sellView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    val result = sellView.findViewById<TextView>(R.id.tv_price_item_for_depth)?.text.toString()
                    // Placeholder texts ("--", "null", empty) are ignored, and the price is only
                    // copied while the TradeView's priceType is 0.
                    if (!TextUtils.isEmpty(result) && result != "--" && result != "null" && findViewById<TradeView>(R.id.trade_amount_view).priceType == 0) {
                        Log.d(
                            TAG,
                            "=====result:$result=====type:${findViewById<TradeView>(R.id.trade_amount_view).priceType}"
                        )
                        // The row's price text and coinMapBean.price go through
                        // BigDecimalUtils.divForDown, and the plain-string result is written to
                        // the price field.
                        findViewById<EditText>(R.id.et_price)?.setText(
                            BigDecimalUtils.divForDown(
                                result,
                                coinMapBean.price
                            ).toPlainString()
                        )
                        // The converted value is computed from PublicInfoManager's current coin
                        // map, not from the coinMapBean field.
                        findViewById<TextView>(R.id.tv_convert_price)
                            ?.setText(
                                RateManager.getCNYByCoinMap(
                                    PublicInfoManager.getInstance().currentCoinMap,
                                    result
                                )
                            )
                    }
                }

            })
            // Rows are appended, so the first row created sits at the top of its container.
            findViewById<LinearLayout>(R.id.ll_sell).addView(sellView)
            sellViewList.add(sellView)

            val buyView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_depth_buy, null)
            buyView.findViewById<TextView>(R.id.tv_price_item_for_depth).setTextColor(
                ColorUtil.getMainColorType()
            )

            buyView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    val result = buyView.findViewById<TextView>(R.id.tv_price_item_for_depth)?.text.toString()
                    if (!TextUtils.isEmpty(result) && result != "--" && result != "null" && findViewById<TradeView>(R.id.trade_amount_view).priceType == 0) {
                        Log.d(
                            TAG,
                            "=====result:$result=====type:${findViewById<TradeView>(R.id.trade_amount_view).priceType}"
                        )
                        findViewById<EditText>(R.id.et_price)?.setText(
                            BigDecimalUtils.divForDown(
                                result,
                                coinMapBean.price
                            ).toPlainString()
                        )
                        findViewById<TextView>(R.id.tv_convert_price)
                            ?.setText(
                                RateManager.getCNYByCoinMap(
                                    PublicInfoManager.getInstance().currentCoinMap,
                                    result
                                )
                            )
                    }
                }
            })
            findViewById<LinearLayout>(R.id.ll_buy).addView(buyView)
            buyViewList.add(buyView)
        }

        //Android免费获取View的width和height
        val w =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).measure(
            w,
            h
        )

        sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).post(object : Runnable {
            override fun run() {
                itemWidth = sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).measuredWidth
                Log.d(TAG, "========itemWidth:$itemWidth=======")

            }
        })


    }

    /**
     * 清除深度图表
     */
    fun clearDepthView() {
        // Returns early if the rows have not been built yet.
        if (sellViewList.isEmpty()) {
            return
        }
        if (buyViewList.isEmpty()) {
            return
        }
        for (i in 0 until 5) {
            sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
            sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"
            sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                .setBackgroundResource(R.color.transparent)
            buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
            buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"
            buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                .setBackgroundResource(R.color.transparent)
        }
    }


    /** 刷新深度view */
    private fun refreshDepthView(tickData: TransactionData) {
        // Updates without a tick leave the rows unchanged.
        val tick = tickData.tick ?: return
        // Index 1 of each entry is its quantity. An empty side falls back to 1f. Taking the larger
        // of the two sides puts both on one scale: with ask max 4, buy max 10 and itemWidth 300,
        // an ask of 2 gets a bar 2 / 10 * 300 = 60 px wide.
        val maxSellAmount = tick.asks.maxBy { it[1].asFloat }?.get(1)?.asFloat
            ?: 1f
        val maxBuyAmount = tick.buys.maxBy { it[1].asFloat }?.get(1)?.asFloat
            ?: 1f
        val maxAmount = max(maxSellAmount, maxBuyAmount)
        Log.d(TAG, "========maxVol:$maxAmount=========")
        //卖盘
        for (i in 0 until sellViewList.size) {
            // With more asks than rows, the last five asks are taken and reversed. For 8 asks,
            // subList(3, 8) reversed puts asks[7] in row 0 and asks[3] in row 4. The sublist is
            // rebuilt on each loop pass.
            if (tick.asks.size > sellViewList.size) {
                val bidsReverse = tick.asks.subList((tick.asks.size - sellViewList.size), tick.asks.size).reversed() //倒序

                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.backgroundColor =
                    ColorUtil.getMinorColorType(false)

                val params = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.layoutParams
                // Bar width equals quantity / maxAmount * itemWidth, truncated to an int.
                val width = bidsReverse[i][1].asDouble.div(maxAmount).times(itemWidth)
                params?.width = width.toInt()

                Log.d(TAG, "====1111=width:${width.toInt()}=======")
                sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.layoutParams = params

                sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth)?.setText(
                    SymbolInterceptUtils.interceptData(
                        bidsReverse[i][0].toString().trim(), depth_level, "price"
                    )
                )
                sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth)?.text =
                    BigDecimalUtils.showDepthVolume(bidsReverse[i][1].toString())
            } else {

                // With five or fewer asks, each row is first reset to "--", and only rows below
                // asks.size are then filled.
                sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth)?.text = "--"
                sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth)?.text = "--"
                if (i < tick.asks.size) {
                    sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                        ?.backgroundColor = ColorUtil.getMinorColorType(false)
                    val params = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.layoutParams
                    // The full ask list is reversed here. With 3 asks, row 0 shows asks[2], row 2
                    // shows asks[0], and rows 3 and 4 keep "--".
                    val width = tick.asks.reversed()[i][1].asFloat.div(maxAmount).times(itemWidth)
                    params?.width = width.toInt()

                    Log.d(TAG, "====1111=width:${width.toInt()}=======")
                    sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.layoutParams = params


                    val price4Depth = tick.asks.reversed()[i][0].toString().trim()

                    sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth)?.setText(
                        SymbolInterceptUtils.interceptData(
                            price4Depth, depth_level, "price"
                        )
                    )
                    sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth)?.text =
                        BigDecimalUtils.showDepthVolume(tick.asks.reversed()[i][1].toString().trim())
                }
            }
            // Buys are not reversed: row i shows buys[i]. Rows with no matching entry show "--"
            // and a transparent background.
            if (tick.buys.size > i) {
                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.backgroundColor =
                    ColorUtil.getMinorColorType()
                val params = buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth).layoutParams
                // Uses the same maxAmount as the sell side, so bar lengths can be compared across
                // the two sides.
                params.width = tick.buys[i][1].asFloat.div(maxAmount).times(itemWidth).toInt()

                Log.d(TAG, "==buy==1111=width:${params.width}=======")

                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)?.layoutParams = params

                val price4Depth = tick.buys[i][0].toString().trim()

                Log.d(TAG, "=======price4Depth:${price4Depth}===")

                buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth)?.setText(
                    SymbolInterceptUtils.interceptData(
                        price4Depth, depth_level, "price"
                    )
                )
                buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth)?.text =
                    BigDecimalUtils.showDepthVolume(tick.buys[i][1].toString().trim())
            } else {
                buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth)?.text = "--"
                buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth)?.text = "--"
                buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                    ?.setBackgroundResource(R.color.transparent)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adds the observers back after a detach has removed them, so a reattached view receives
        // updates again.
        CVCTradeFragment.liveData4CoinMapBean.observe(context as NewMainActivity, coinMapObserver)
        CVCTradeFragment.liveData4depth.observe(context as NewMainActivity, depthObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detached view stops receiving coin map and depth updates until it is attached again.
        CVCTradeFragment.liveData4CoinMapBean.removeObserver(coinMapObserver)
        CVCTradeFragment.liveData4depth.removeObserver(depthObserver)
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // On becoming visible, the level is read again from curDepthIndex so the label matches the
        // index currently stored there.
        if (visibility == VISIBLE) {
            Log.d(TAG, "======curDepthIndex:${CVCTradeFragment.curDepthIndex}=======")
            depth_level = depthLevels[CVCTradeFragment.curDepthIndex].toInt()
            findViewById<TextView>(R.id.tv_change_depth)?.text =
                context.getString(R.string.kline_action_depth) + depth_level
        }
    }


}
