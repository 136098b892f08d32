/*
 * A panel for placing spot buy and sell orders. It inflates trade_amount_view and keeps its inputs
 * in step with the selected pair, the login state and the buy/sell side. The init block wires
 * LiveData observers, click and touch listeners, the ratio RadioGroup and two TextWatchers; the
 * watchers copy the price and volume boxes into inputPrice and inputQuantity and refresh the total
 * label. getAvailableBalance fetches the balance for the current symbol into canUseMoney, which
 * adjustRatio scales and the submit checks compare against. Once the checks pass, createOrder
 * sends the order and, on success, refreshes the balance and clears the volume box; the observers
 * cast the context to NewMainActivity, so the view only works inside that activity.
 */
package com.selvolio.chainup.new_version.view.depth

import android.arch.lifecycle.Observer
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmOverloads

import org.jetbrains.anko.backgroundResource

/**
 * 币币-交易组件
 */
class TradeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {
    val TAG = TradeView::class.java.simpleName
    var dialog: TDialog? = null
    var transactionType = 0//交易类型  0：买入；1：卖出
    var priceType = 0  //价格类型  0：限价，1：市价
    private var isLogined = false//标记是否成功登录
    /**
     * Holds the quote-coin balance while buying and the base-coin balance while selling.
     * getAvailableBalance replaces it when a response arrives, so it stays "0" until then and
     * while logged out.
     */
    var canUseMoney = "0" //可用余额
    /**
     * Copy of the price box, written only by its TextWatcher; read by the submit checks and sent
     * as the order price by createOrder.
     */
    var inputPrice = ""//输入框内限价价格
    /**
     * Copy of the volume box, written by its TextWatcher; in a market buy it holds the quote
     * amount to spend rather than a coin count.
     */
    var inputQuantity = ""//输入框内数量
    val delayTime = 100L
    /**
     * Decimal digits used by adjustRatio when scaling quote amounts; kept equal to
     * coinMapBean.price by the setter and by init.
     */
    var priceScale: Int = 2//价格精度
    var volumeScale: Int = 2//数量精度
    /**
     * Kotlin assigns this initializer straight to the backing field, so the custom setter does not
     * run at construction, and init repeats its name and scale steps by hand. Later assignments
     * run the setter, which expects a name such as "BTC/USDT" (coinName BTC, marketName USDT); a
     * name without "/" throws at index 1.
     */
    var coinMapBean: CoinMapBean = PublicInfoManager.getInstance().currentCoinMap//单前币种
        set(value) {
            field = value
            priceScale = value.price
            volumeScale = value.volume
            coinName = value.name.split("/")[0]
            marketName = value.name.split("/")[1]
            findViewById<SuperTextView>(R.id.tv_coin_name)?.text = coinName
            // Refreshes canUseMoney for the new symbol; does nothing while logged out.
            getAvailableBalance()
            //重置比例
            val rg = findViewById<RadioGroup>(R.id.rg_trade)
            // Steps by 2, so only children at indices 0, 2, 4 and so on are restyled, and each one
            // is cast to RadioButton; the ratio buttons must sit at even positions. Only their
            // look is reset; the group's checked id is not cleared.
            var j = 0
            while (j < rg.childCount) {
                val rdoButton = findViewById<RadioGroup>(R.id.rg_trade)?.getChildAt(j) as RadioButton
                rdoButton.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                rdoButton.backgroundResource = R.color.transparent
                j += 2
            }
            // Clearing the volume box fires its TextWatcher, which empties inputQuantity.
            findViewById<EditText>(R.id.et_volume)?.setText("")
            findViewById<TextView>(R.id.tv_convert_price)?.text = "--"
            findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
        }
    var coinName = "BTC"//币名称
    var marketName = "USDT"//计价币名称

    init {
        attrs?.run {
            context.obtainStyledAttributes(attrs, R.styleable.ComVerifyView, 0, 0).apply {
                recycle()
            }
        }
        LayoutInflater.from(context).inflate(R.layout.trade_amount_view, this, true)
        // Runs after inflate so the view tree exists; takes the names from the pair set by the
        // property initializer.
        coinName = coinMapBean.name.split("/")[0]
        marketName = coinMapBean.name.split("/")[1]

        volumeScale = coinMapBean.volume
        priceScale = coinMapBean.price
        //币种改变
        CVCTradeFragment.liveData4CoinMapBean.observe(context as NewMainActivity, object : Observer<CoinMapBean> {
            override fun onChanged(bean: CoinMapBean?) {
                // bean!! throws if a null pair is posted. Assigning through the setter also
                // updates the scales, clears the volume box and resets the ratio buttons before
                // the lines below run.
                coinMapBean = bean!!
                coinName = coinMapBean.name.split("/")[0]
                marketName = coinMapBean.name.split("/")[1]
                //币种
                findViewById<SuperTextView>(R.id.tv_coin_name)?.text = coinName
                //转换价格
                findViewById<TextView>(R.id.tv_convert_price)?.text = "--"
                //成交额
                findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
                getAvailableBalance()
            }
        })

        // The context was already cast to NewMainActivity above, so it serves as the lifecycle
        // owner here. Each login change reruns operator4PriceVolume, which toggles input
        // focusability and replaces the box listeners.
        NewMainActivity.loginLiveData.observe(context, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                // 登录状态监听
                operator4PriceVolume(context)
            }
        })

        CVCTradeFragment.liveData4PriceType.postValue(transactionType)
        //委托类型点击
        findViewById<TextView>(R.id.tv_order_type)?.setOnClickListener(
                PriceTypeClickListener(this, context))
        // First balance request for the initial pair; skipped while logged out.
        getAvailableBalance()

        // Tied to the activity lifecycle, so this observer is removed when the activity is destroyed.
        PublicInfoManager.liveData4Color.observe(context as NewMainActivity, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.setNormalBgColor(ColorUtil.getMainColorType())
            }
        })

        //买入/卖出类型
        CVCTradeFragment.liveData4TransType.observe(context as NewMainActivity, TransactionTypeObserver(this, context))
        //价格加减
        operator4Price(context)
        //-------------------判断价格类型，隐藏折合价-------------------
        if (priceType == 1) {
            findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.INVISIBLE
        } else {
            // During construction priceType still holds its initial 0, so this branch is the one
            // taken here; operator4PriceVolume applies the same visibility rule again later.
            findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_transaction_money)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
            findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.VISIBLE
        }
        //-------------------一次性添加监听事件-------------------
        findViewById<RadioGroup>(R.id.rg_trade)?.setOnCheckedChangeListener { radioGroup, i ->
            Log.d(TAG, "=======rg_trade初始化...==========" + i)
            //清掉所有选中项
            val rg = findViewById<RadioGroup>(R.id.rg_trade)
            // Restyles the even-indexed children with state-list colors and backgrounds so the
            // checked one is highlighted; the reset loops elsewhere swap these for a fixed color
            // and a transparent background.
            var j = 0
            while (j < rg.childCount) {
                val rdoButton = findViewById<RadioGroup>(R.id.rg_trade)?.getChildAt(j) as RadioButton
                rdoButton.setTextColor(ColorUtil.getCheck4ColorStateList())
                rdoButton.background = ColorUtil.getCheck4StateListDrawable()
                j += 2
            }

            // i is -1 when the group is cleared. For a logged-out user, clearCheck() fires this
            // listener again with -1, which passes this guard and falls into the empty -1 branch.
            // The tap therefore ends with nothing checked and no volume filled.
            if (i > -1 && !LoginManager.checkLogin(context, true)) {
                radioGroup.clearCheck()
                return@setOnCheckedChangeListener
            }
            // The ratio is applied to canUseMoney. Any id not listed, other than -1, uses 25%.
            when (i) {
                -1 -> {
                }
                //25%
                R.id.rb_1st -> adjustRatio("0.25")
                //50%
                R.id.rb_2nd -> adjustRatio("0.50")
                //75%
                R.id.rb_3rd -> adjustRatio("0.75")
                //100%
                R.id.rb_4th -> adjustRatio("1.0")
                else -> adjustRatio("0.25")
            }
        }
        //-------------------判断登录-------------------
        operator4PriceVolume(context)
        // Installs the digit filters and the price and volume TextWatchers before any user edit,
        // so inputPrice and inputQuantity start empty.
        addTextListener()

        findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.let {
            it.isEnable(true)
        }

        findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.let {
            it.setListener(object : CommonlyUsedButton.OnBottonListener {
                override fun bottonOnClick() {
                    // Aborts while logged out. The checks below all run before createOrder; each
                    // failure shows one snackbar and returns, so only the first failing check is
                    // reported.
                    if (!LoginManager.checkLogin(context, true)) {
                        return
                    }
                    //校验合并到这里进行
                    if (priceType == 0) {
                        // Limit order checks, in order: price present, volume present, price not
                        // below limitPriceMin, volume not below limitVolumeMin, and for a sell,
                        // balance covering the volume.
                        when {
                            TextUtils.isEmpty(inputPrice) -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.contract_tip_pleaseInputPrice), false)
                                return
                            }
                            TextUtils.isEmpty(inputQuantity) -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.transfer_tip_emptyVolume), false)
                                return
                            }
                            BigDecimalUtils.compareTo(inputPrice, coinMapBean.limitPriceMin.toString()) < 0 -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_limitMinTransactionPrice) + BigDecimalUtils.subZeroAndDot(coinMapBean.limitPriceMin.toString()), false)
                                return
                            }
                            BigDecimalUtils.compareTo(inputQuantity, coinMapBean.limitVolumeMin.toString()) < 0 -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_limitMaxTransactionVolume) + BigDecimalUtils.subZeroAndDot(coinMapBean.limitVolumeMin.toString()), false)
                                return
                            }
                            // Only a sell compares the balance with the volume here, since
                            // canUseMoney then holds the base coin; a balance of 2 and a volume of
                            // 3 give a negative compareTo and the balance message.
                            transactionType == 1 && BigDecimalUtils.compareTo(canUseMoney, inputQuantity) < 0 -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_balanceNotEnough), false)
                                return
                            }
                            else -> {
                            }
                        }
                    }
                    // Market order checks; for both sides the only input is the volume box.
                    if (priceType == 1) {
                        when {
                            TextUtils.isEmpty(inputQuantity) -> {
                                DisplayUtil.showSnackBar(rootView, context.getString(R.string.transfer_tip_emptyVolume), false)
                                return
                            }
                            // Market buy: inputQuantity is the quote amount to spend, checked
                            // against marketBuyMin and then against the quote balance; a balance
                            // of 100 with an amount of 150 is rejected.
                            transactionType == 0 -> {
                                Log.d(TAG, "=======市价买:交易额" + inputQuantity + ",最小买入量:" + coinMapBean.marketBuyMin + "========")
                                when {
                                    BigDecimalUtils.compareTo(inputQuantity, coinMapBean.marketBuyMin.toString()) < 0 -> {
                                        DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_limitMinTransactionPrice) + BigDecimalUtils.showSNormal(coinMapBean.marketBuyMin.toString()), false)
                                        return
                                    }
                                    BigDecimalUtils.compareTo(canUseMoney, inputQuantity) < 0 -> {
                                        DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_balanceNotEnough), false)
                                        return
                                    }
                                    else -> {
                                    }
                                }
                            }
                            else -> {
                                // Market sell: inputQuantity is a coin count, checked against
                                // marketSellMin and then against the base-coin balance.
                                when {
                                    BigDecimalUtils.compareTo(inputQuantity, coinMapBean.marketSellMin.toString()) < 0 -> {
                                        DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_limitMaxTransactionVolume) + BigDecimalUtils.showSNormal(coinMapBean.marketSellMin.toString()), false)
                                        return
                                    }
                                    BigDecimalUtils.compareTo(canUseMoney, inputQuantity) < 0 -> {
                                        DisplayUtil.showSnackBar(rootView, context.getString(R.string.common_tip_balanceNotEnough), false)
                                        return
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when every check for the current mode passed.
                    createOrder()
                }
            })
        }
    }

    /**
     * 动态价格小数位
     */
    fun setPrice() {
        // The price box is limited to the pair's price precision.
        findViewById<EditText>(R.id.et_price)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinMapBean.price))
        // In a market buy the volume box holds a quote amount, so it takes price precision; every
        // other mode limits it to volume precision. The filters match the priceType and
        // transactionType values current at call time.
        if (transactionType == 0 && priceType == 1) {
            findViewById<EditText>(R.id.et_volume)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinMapBean.price))
        } else {
            findViewById<EditText>(R.id.et_volume)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinMapBean.volume))
        }
    }

    /**
     * 获取可用余额
     */
    fun getAvailableBalance() {
        Log.d(TAG, "=======可用余额：111=====" + coinMapBean.name)
        // No request while logged out, which leaves canUseMoney and the balance label unchanged.
        if (!LoginManager.checkLogin(context, false)) return
        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // the views can be updated.
        HttpClient.instance.getNewEntrust(coinMapBean.symbol).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustBean>() {
                    override fun onHandleSuccess(entrustBean: EntrustBean?) {
                        //可用余额
                        Log.d(TAG, "=======可用余额：=====" + entrustBean)
                        // transactionType is read when the response arrives, not when the request
                        // was made, so a side switch in between decides which balance is stored. A
                        // buy spends the quote coin: countCoinBalance becomes canUseMoney, and the
                        // unit label shows coinName for a limit buy and marketName for a market
                        // buy, matching what the volume box holds.
                        if (transactionType == 0) {//计价货币 //买入
                            // A null response or a null field falls back to "0".
                            var v = entrustBean?.countCoinBalance ?: "0"
                            canUseMoney = v
                            findViewById<TextView>(R.id.tv_available_balance)?.text =
                                    StringUtils.getString(R.string.assets_text_available) + " " + entrustBean?.countCoinBalance + " " + marketName
                            //币名称
                            findViewById<SuperTextView>(R.id.tv_coin_name)?.text = if (priceType == 0) coinName else marketName
                        } else {//卖出
                            findViewById<SuperTextView>(R.id.tv_coin_name)?.text = coinName
                            findViewById<TextView>(R.id.tv_available_balance)?.text =
                                    StringUtils.getString(R.string.assets_text_available) + " " + entrustBean?.baseCoinBalance + " " + coinName
                            // A sell spends the base coin, so baseCoinBalance becomes canUseMoney,
                            // with "0" when it is missing.
                            val v = entrustBean?.baseCoinBalance ?: "0"
                            canUseMoney = v
                        }
                    }
                })
    }

    /**
     * ------------------------------------------点击价格输入框------------------------------------------
     */
    private fun operator4PriceVolume(context: Context) {
        // While logged out the boxes cannot take focus by touch, so taps are delivered as clicks
        // to the listeners set below.
        if (!LoginManager.checkLogin(context, false)) {
            findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
            findViewById<EditText>(R.id.et_price)?.isFocusableInTouchMode = false
            findViewById<EditText>(R.id.et_volume)?.isFocusableInTouchMode = false
        } else {
            //请求焦点
            if (findViewById<EditText>(R.id.et_volume)?.isFocusableInTouchMode() == false) {
                findViewById<EditText>(R.id.et_volume)?.isFocusable = true
                findViewById<EditText>(R.id.et_volume)?.isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_volume)?.requestFocus()
                findViewById<EditText>(R.id.et_volume)?.findFocus()
            }
            if (findViewById<EditText>(R.id.et_price)?.isFocusableInTouchMode() == false) {
                findViewById<EditText>(R.id.et_price)?.isFocusable = true
                findViewById<EditText>(R.id.et_price)?.isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_price)?.requestFocus()
                findViewById<EditText>(R.id.et_price)?.findFocus()
            }
        }

        // These setters replace the previous listener rather than adding one, so reruns on each
        // login change leave one listener of each kind.
        findViewById<EditText>(R.id.et_price)?.setOnClickListener(PriceClickListener(context))
        findViewById<EditText>(R.id.et_volume)?.setOnClickListener(VolumeClickListener(context))
        // Focus swaps the background of the enclosing row between the focused and unfocused
        // drawables.
        findViewById<EditText>(R.id.et_price)?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                findViewById<LinearLayout>(R.id.ll_price)?.setBackgroundResource(if (hasFocus) R.drawable.bg_trade_et_focused else R.drawable.bg_trade_et_unfocused)
            }
        }
        findViewById<EditText>(R.id.et_volume)?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                findViewById<LinearLayout>(R.id.ll_volume)?.setBackgroundResource(if (hasFocus) R.drawable.bg_trade_et_focused else R.drawable.bg_trade_et_unfocused)
            }
        }
        // Market orders hide the total and the converted price; limit orders show them.
        if (priceType == 1) {
            findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.VISIBLE
        }
    }

    var isStartPriceSubClick = false//是否正在点击价格位移键
    var isStartPricePlusClick = false//是否正在点击价格位移键
    var isPriceLongClick = false//标记是否长按住了价格位移键

    /**
     * 按比例填充数量
     */
    private fun adjustRatio(radio: String) {
        // Returns when canUseMoney is empty; otherwise the ratio text is multiplied into it.
        if (TextUtils.isEmpty(canUseMoney)) return
        when (priceType) {
            // Limit buy: ratio × balance gives the quote amount to spend, which is divided by the
            // price box to get the volume. A balance of 1000, ratio 0.25 and price 50 give 250 to
            // spend and a volume of 5, with priceScale and volumeScale passed for the two results.
            0 -> {
                if (transactionType == 0) {
                    var moneys = BigDecimalUtils.mul(canUseMoney, radio, priceScale).toString()
                    var edValue = BigDecimalUtils.div(moneys, findViewById<EditText>(R.id.et_price)?.text.toString(), volumeScale).toPlainString()
                    // setText fires the volume TextWatcher, which writes its own total into
                    // tv_transaction_money; the next line then overwrites it with the scaled
                    // amount.
                    findViewById<EditText>(R.id.et_volume)?.setText(edValue)
                    findViewById<TextView>(R.id.tv_transaction_money)?.text = "$moneys $marketName"
                } else {//卖 可以作的就是个数
                    // Limit sell: ratio × base-coin balance is the volume, and volume × price is
                    // the total; a balance of 2, ratio 0.5 and price 50 give a volume of 1 and a
                    // total of 50.
                    val volume = BigDecimalUtils.mul(canUseMoney, radio, volumeScale).toPlainString()
                    findViewById<EditText>(R.id.et_volume)?.setText(volume)
                    var priceInput = findViewById<EditText>(R.id.et_price)
                    var total = BigDecimalUtils.mul(volume, priceInput?.text.toString(), priceScale).toString()
                    findViewById<TextView>(R.id.tv_transaction_money)?.text = "$total $marketName"
                }
            }
            1 -> {
                // Market buy: the volume box holds the quote amount itself, so a balance of 1000
                // at 0.25 puts 250 in the box and shows 250 followed by marketName.
                if (transactionType == 0) {
                    var moneys = BigDecimalUtils.mul(canUseMoney, radio, priceScale).toPlainString()
                    findViewById<EditText>(R.id.et_volume)?.setText(moneys)
                    findViewById<TextView>(R.id.tv_transaction_money)?.text = "$moneys $marketName"
                } else {//卖
                    // Market sell: the volume is ratio × base balance, and the label shows it with
                    // the base coin, taken as the part of the name before "/".
                    val volume = BigDecimalUtils.mul(canUseMoney, radio, volumeScale).toPlainString()
                    findViewById<EditText>(R.id.et_volume)?.setText(volume)
                    findViewById<TextView>(R.id.tv_transaction_money)?.text = "$volume ${coinMapBean.name.substring(0, coinMapBean.name.indexOf("/"))}"
                }
            }
        }
    }

    /**
     * 价格加减按钮
     */
    private fun operator4Price(context: Context) {
        findViewById<ImageButton>(R.id.tv_sub)?.setOnTouchListener(SubTouchListener(this, context))
        findViewById<ImageButton>(R.id.tv_add)?.setOnTouchListener(AddTouchListener(this, context))
    }

    /**
     * 输入框内内容监听
     */
    private fun addTextListener() {
        // The filters are set here from the pair known at construction; setPrice reapplies them
        // for the current pair.
        findViewById<EditText>(R.id.et_price)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinMapBean.price))
        findViewById<EditText>(R.id.et_price)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Log.d(TAG, "======价格输入框的内容:" + s + "=======")
                //-------------------显示折合价-------------------
                if (priceType == 1 || TextUtils.isEmpty(s) || s.toString() == "0.") {
                    findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.INVISIBLE
                } else {
                    Log.d(TAG, "=======可见===========")
                    findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_convert_price)?.text = RateManager.getCNYByCoinMap(coinMapBean, s.toString())//折合价
                }
                // A leading "." clears the box, which fires this watcher again with empty text
                // before this call goes on.
                if (s?.startsWith(".") == true) {
                    findViewById<EditText>(R.id.et_price)?.text?.clear()
                    Log.d(TAG, "=======1===========")
                }
                inputPrice = s.toString()
                if (inputPrice.startsWith(".")) {
                    inputPrice = "0"
                }
                Log.d(TAG, "==========inputPrice:" + inputPrice)
                // A limit total is price × quantity, cut to the pair's price digits: 50 × 0.123
                // with 2 price digits shows 6.15 followed by marketName. A buy resets the label to
                // "--" when either input is empty; a sell leaves the previous text in place.
                if (transactionType == 0) {
                    if (priceType == 0) {
                        if (!TextUtils.isEmpty(inputPrice) && !TextUtils.isEmpty(inputQuantity)) {
                            val total = BigDecimalUtils.mul(inputPrice, inputQuantity).toPlainString()
                            val totalText = DecimalUtil.cutValueByPrecision(total, coinMapBean.price)
                            findViewById<TextView>(R.id.tv_transaction_money)?.text = totalText + marketName
                        } else {
                            findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
                        }
                    }
                } else {//卖
                    if (priceType == 0 && !TextUtils.isEmpty(inputPrice) && !TextUtils.isEmpty(inputQuantity)) {
                        val total = BigDecimalUtils.mul(inputPrice, inputQuantity).toPlainString()
                        val totalText = DecimalUtil.cutValueByPrecision(total, coinMapBean.price)
                        findViewById<TextView>(R.id.tv_transaction_money)?.text = totalText + marketName
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The volume box starts with volume precision; setPrice switches it to price precision for
        // market buys.
        findViewById<EditText>(R.id.et_volume)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinMapBean.volume))
        findViewById<EditText>(R.id.et_volume)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same leading-dot handling as the price box.
                if (s?.startsWith(".") == true) {
                    findViewById<EditText>(R.id.et_volume)?.text?.clear()
                }
                Log.d(TAG, "======数量输入框的内容:" + s + "=======")
                inputQuantity = s.toString()
                Log.d(TAG, "==========inputQuantity:" + inputQuantity)
                if (inputQuantity.startsWith(".")) {
                    inputQuantity = "0"
                }
                // Recomputes the total from the new quantity with the same rules as the price
                // watcher, so editing either box keeps the label current for limit orders.
                if (transactionType == 0) {
                    if (priceType == 0) {
                        if (!TextUtils.isEmpty(inputPrice) && !TextUtils.isEmpty(inputQuantity)) {
                            val total = BigDecimalUtils.mul(inputPrice, inputQuantity).toPlainString()
                            val totalText = DecimalUtil.cutValueByPrecision(total, coinMapBean.price)
                            findViewById<TextView>(R.id.tv_transaction_money)?.text = totalText + marketName
                        } else findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
                    }
                } else {//卖
                    if (priceType == 0 && !TextUtils.isEmpty(inputQuantity) && !TextUtils.isEmpty(inputPrice)) {
                        val total = BigDecimalUtils.mul(inputPrice, inputQuantity).toPlainString()
                        val totalText = DecimalUtil.cutValueByPrecision(total, coinMapBean.price)
                        findViewById<TextView>(R.id.tv_transaction_money)?.text = totalText + marketName
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * 下单
     */
    fun createOrder() {
        // The button shows its loading state until one of the two callbacks hides it.
        findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.showLoading()
        val side = if (transactionType == 0) "BUY" else "SELL"
        // Limit orders are sent as type 1 and market orders as type 2; inputPrice is sent for
        // both.
        val type = if (priceType == 0) 1 else 2
        val amount = inputQuantity
        val price = inputPrice
        HttpClient.instance.createOrder(side, type, amount, price, coinMapBean.symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any?>() {
                    override fun onHandleSuccess(t: Any?) {
                        // Notifies observers of liveData4CreateOrder; postValue hands the value to
                        // the main thread for delivery.
                        CVCTradeFragment.liveData4CreateOrder.postValue(true)
                        findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.hideLoading()
                        // After this the balance is refreshed and the volume box is cleared, which
                        // fires its watcher and empties inputQuantity; inputPrice is kept for the
                        // next order.
                        DisplayUtil.showSnackBar(rootView, context.getString(R.string.contract_tip_submitSuccess), true)
                        //刷新可用余额
                        getAvailableBalance()
                        //清楚输入框内数量
                        findViewById<EditText>(R.id.et_volume)?.text?.clear()
                        findViewById<EditText>(R.id.et_volume)?.invalidate()
                        Log.d(TAG, "=========" + (findViewById<EditText>(R.id.et_volume) == null) + "========")
                        //重置比例
                        val rg = findViewById<RadioGroup>(R.id.rg_trade)
                        // Restores the ratio buttons' default look, as the coinMapBean setter
                        // does; the group's checked id is left as it was.
                        var j = 0
                        while (j < rg.childCount) {
                            val rdoButton = findViewById<RadioGroup>(R.id.rg_trade)?.getChildAt(j) as RadioButton
                            rdoButton.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                            rdoButton.backgroundResource = R.color.transparent
                            j += 2
                        }
                    }

                    // Runs the base handler first, then hides the loading state and shows the
                    // server message, or a snackbar with empty text when msg is null.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.hideLoading()
                        DisplayUtil.showSnackBar(rootView, msg ?: "", false)
                    }
                })
    }

    companion object

}
