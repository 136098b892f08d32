/*
 * Runs the confirm step of selling coin to one OTC ad. Each resume while logged in loads the
 * user's own payment methods, then the ad detail, and initView then fills the page. The ad is only
 * fetched after the methods arrive, because initView filters the ad's methods against them. Two
 * amount fields, coin and cash, are kept in step by two text watchers that convert through the ad
 * price and detach each other while they write. A Handler-driven 60-second countdown on the cancel
 * button closes the page at zero. Confirm checks the inputs and posts the sell order.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.otc.bean.OTCADDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.otc.bean.TempPayBean
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 出售 确认出售页
 */
class SellActivity : NewBaseActivity() {
    /**
     * Entry point for opening this page for a given ad.
     */
    companion object {
        val ADVERTID = "advertId"

        /**
         * Puts the ad id into the intent as an Int extra under ADVERTID and starts the activity
         * from the given context.
         */
        fun enter2(context: Context, advertID: Int) {
            val intent = Intent(context, SellActivity::class.java)
            intent.putExtra(ADVERTID, advertID)
            context.startActivity(intent)
        }
    }

    /**
     * Stays -1 until getADDetail4OTC reads the intent extra. It is sent as a string with the sell
     * order.
     */
    var advertID = -1

    /**
     * Last positive countdown value written by the runnable. onResume restarts the ticks only when
     * this is non-zero, so it stays 0 until the first tick has run.
     */
    var countRemainingTime: Int = 0
    /**
     * Seconds left on the cancel button, decremented once per tick. initView does not reset it, so
     * a reload keeps counting from the current value.
     */
    var countTotalTime: Int = 60
    /**
     * The user's own payment methods from getMyPayment4OTC. They are the filter that
     * ordersPaymentKeys is reduced to, compared with TempPayBean's equals.
     */
    var myPaymentKeys = ArrayList<TempPayBean>()
    /**
     * The ad's payment methods that the user also has. These are the choices offered by
     * choosePayment.
     */
    var ordersPaymentKeys = ArrayList<TempPayBean>()
    /**
     * Holds the chosen payment method. choosePayment clears it before adding, so it never holds
     * more than one entry. Confirm reads the account of index 0.
     */
    var changePaymentKeys = ArrayList<TempPayBean>()

    /**
     * Kept as fields so initView, the all button and the other watcher can remove and re-add the
     * same instances.
     */
    var symbolTextWatcher : TextWatcher? = null
    var cashTextWatcher : TextWatcher? = null


    /**
     * Created with no looper argument while the activity is constructed, so its ticks run on the
     * main thread and may touch views.
     */
    var handler = Handler()
    /**
     * One countdown tick. Example starting from 60: the first run sets 59 and shows "59s" before
     * the cancel text. The run that takes 1 down to 0 resets the label to "60s" and finishes the
     * page.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            countTotalTime--
            if (countTotalTime == -1) {
                countTotalTime = 0
            }
            // formatLongToTimeStr returns only zero-padded seconds with no colon, so split[0] is
            // the whole string: 7 gives "07". While finishing it returns "", and the label then
            // starts with "s".
            val split = formatLongToTimeStr(countTotalTime.toLong()).split(":")
            // The label update is wrapped so an exception while setting the text is only printed
            // and the scheduling below still runs.
            try {
                val btnCancel = findViewById<TextView>(R.id.btn_cancel)
                btnCancel.text = "${split[0]}s " + "${getString(R.string.common_text_btnCancel)}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reschedules itself one second later. It also saves the value so onResume can
            // continue after onPause has removed the callback.
            if (countTotalTime > 0) {
                countRemainingTime = countTotalTime
                handler.postDelayed(this, 1000)
            } else {
                // At zero the label goes back to its full 60-second text before the page closes.
                val btnCancel = findViewById<TextView>(R.id.btn_cancel)
                btnCancel.text = "60s ${getString(R.string.common_text_btnCancel)}"
                this@SellActivity.finish()
            }
        }
    }

    /**
     * Only inflates the layout and wires the two buttons here. All data loading starts from
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell)
        setContext(this)

        // Placeholder confirm action until initView replaces this listener with the order-posting
        // one once an ad has loaded.
        val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(getContext(), SellPlaceOrderActivity::class.java))
            }
        })

        // Cancel simply closes the page; onDestroy then drops any pending tick.
        val btnCancel = findViewById<TextView>(R.id.btn_cancel)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

    /**
     * Called with every ad detail response; a null bean returns at once and leaves the page as it
     * was. Otherwise it fills the labels, rebuilds both watchers, reduces the ad's payments to the
     * user's own, restarts the countdown and installs the real confirm action.
     */
    fun initView(adDetailBean: OTCADDetailBean?) {
        adDetailBean?:return
        // The loop below appends, so without this clear each reload would add the ad's methods
        // again.
        ordersPaymentKeys.clear()
        // A reload makes new watchers: the earlier ones leave the fields first.
        findViewById<EditText>(R.id.et_symbol_amount).removeTextChangedListener(symbolTextWatcher)
        findViewById<EditText>(R.id.et_cash_amount).removeTextChangedListener(cashTextWatcher)

        val vTitle = findViewById<ComTitleView>(R.id.v_title)
        // Title is the sell label followed directly by the coin name.
        vTitle.setTitle("${getString(R.string.otc_action_sell) + adDetailBean.coin}")
        GlideUtils.loadCoinIcon(getContext(),adDetailBean.coin,findViewById<ImageView>(R.id.iv_coin))
        val tvPrice = findViewById<TextView>(R.id.tv_price)
        tvPrice.setText("${getString(R.string.otc_text_price)  + adDetailBean.price} ${adDetailBean.payCoin}")
        val tvLimit = findViewById<TextView>(R.id.tv_limit)
        tvLimit.setText("${adDetailBean.minTrade.toString()}-${adDetailBean.maxTrade.toString()}${adDetailBean.payCoin}")


        // 获得数量input输入的最大值(非法币)
        val tempVolume = BigDecimalUtils.div(adDetailBean.maxTrade.toString(), adDetailBean.price.toString(), PublicInfoManager.getInstance().getCoinShowPrecision(adDetailBean.coin))
        // tempVolume is maxTrade divided by price at the coin's display precision. For example,
        // maxTrade 1000 at price 6.5 with precision 4 gives 153.846… cut to four places as
        // BigDecimalUtils.div rounds. It is the largest coin amount and is shown as this field's
        // hint.
        val etSymbolAmount = findViewById<EditText>(R.id.et_symbol_amount)
        etSymbolAmount.setHint("${getString(R.string.otc_can_sell)}${tempVolume}")

        val tvCoin = findViewById<TextView>(R.id.tv_coin)
        tvCoin.setText(adDetailBean.coin)
        val etCashAmount = findViewById<EditText>(R.id.et_cash_amount)
        // The cash field's hint is the ad's maxTrade as is.
        etCashAmount.setHint("${getString(R.string.otc_can_sell)}${adDetailBean.maxTrade}")
        val tvCash = findViewById<TextView>(R.id.tv_cash)
        tvCash.setText(adDetailBean.payCoin)

        // Local captured by both watchers and the confirm listener. It records which field the
        // user typed in last, "volume" for coin and "price" for cash, and is sent as the order
        // type. It starts as "price".
        var curType = "price"

        // Fills both fields with the ad's maximums. The watchers are detached first so neither
        // setText converts back into the other field, then re-attached. The watchers are read when
        // clicked, so they are the ones built later in this call.
        findViewById<TextView>(R.id.btn_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_cash_amount).removeTextChangedListener(cashTextWatcher)
                findViewById<EditText>(R.id.et_symbol_amount).removeTextChangedListener(symbolTextWatcher)
                findViewById<EditText>(R.id.et_cash_amount).setText("${adDetailBean.maxTrade.toString()}")
                findViewById<EditText>(R.id.et_symbol_amount).setText("${tempVolume.toString()}")
                findViewById<EditText>(R.id.et_cash_amount).addTextChangedListener(cashTextWatcher)
                findViewById<EditText>(R.id.et_symbol_amount).addTextChangedListener(symbolTextWatcher)
                // 判断按钮是否可以点击
                val symbolAmount = findViewById<EditText>(R.id.et_symbol_amount).text.toString()
                // The confirm button is enabled only when both fields hold non-blank text; the
                // same check ends both watchers.
                if(TextUtils.isEmpty(symbolAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }
                val cashAmount = findViewById<EditText>(R.id.et_cash_amount).text.toString()
                if(TextUtils.isEmpty(cashAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }

                val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btnConfirm.isEnabled = true
            }

        })

        // 监听数量input
        symbolTextWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Coin amount changed: cash becomes amount times price at the payCoin precision, e.g.
            // 2 at price 6.5 gives 13 padded to that precision. Clearing the coin field clears the
            // cash field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Detached so writing the cash field does not run the cash watcher, which would
                // rewrite this field while it is being edited. afterTextChanged re-attaches it.
                findViewById<EditText>(R.id.et_cash_amount).removeTextChangedListener(cashTextWatcher)
                if (!TextUtils.isEmpty(s)) {
                    val tempTakeAmount =  BigDecimalUtils.mul(s.toString(),adDetailBean.price.toString(),PublicInfoManager.getInstance().getCoinShowPrecision(adDetailBean.payCoin))
                    findViewById<EditText>(R.id.et_cash_amount).setText("${tempTakeAmount.toPlainString()}")
                } else {
                    findViewById<EditText>(R.id.et_cash_amount).setText("")
                }
                // Marks the coin field as the one the user set, so the order is sent with type
                // "volume".
                curType = "volume"

                // 判断按钮是否可以点击
                val symbolAmount = findViewById<EditText>(R.id.et_symbol_amount).text.toString()
                if(TextUtils.isEmpty(symbolAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }
                val cashAmount = findViewById<EditText>(R.id.et_cash_amount).text.toString()
                if(TextUtils.isEmpty(cashAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }

                val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btnConfirm.isEnabled = true
            }

            // Runs after onTextChanged for the same edit, so the cash watcher is back in place
            // before the next keystroke.
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.et_cash_amount).addTextChangedListener(cashTextWatcher)
            }
        }
        etSymbolAmount.addTextChangedListener(symbolTextWatcher)

        // Limits the coin field to as many decimals as the coin's display precision.
        val coinSymbolPoint = PublicInfoManager.getInstance().getCoinShowPrecision(adDetailBean.coin)
        etSymbolAmount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(coinSymbolPoint))


        // 监听法币 input
        cashTextWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Cash amount changed: coin becomes cash divided by price at the coin precision, e.g.
            // 13 at price 6.5 gives 2. It detaches the coin watcher for the same reason as the
            // coin watcher does in reverse.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<EditText>(R.id.et_symbol_amount).removeTextChangedListener(symbolTextWatcher)
                if (!TextUtils.isEmpty(s.toString())) {
                    val tempTakeAmount =  BigDecimalUtils.div(s.toString(),adDetailBean.price.toString(),PublicInfoManager.getInstance().getCoinShowPrecision(adDetailBean.coin))
                    findViewById<EditText>(R.id.et_symbol_amount).setText("${tempTakeAmount.toPlainString()}")
                } else {
                    findViewById<EditText>(R.id.et_symbol_amount).setText("")
                }
                // Marks the cash field as the one the user set, so the order is sent with type
                // "price".
                curType = "price"
                // 判断按钮是否可以点击
                val symbolAmount = findViewById<EditText>(R.id.et_symbol_amount).text.toString()
                if(TextUtils.isEmpty(symbolAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }
                val cashAmount = findViewById<EditText>(R.id.et_cash_amount).text.toString()
                if(TextUtils.isEmpty(cashAmount.trim())){
                    val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                    btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btnConfirm.isEnabled = false
                    return
                }

                val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
                btnConfirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btnConfirm.isEnabled = true

            }

            override fun afterTextChanged(s: Editable?) {
                // Re-attaches the coin watcher once the cash edit is complete.
                findViewById<EditText>(R.id.et_symbol_amount).addTextChangedListener(symbolTextWatcher)
            }

        }
        etCashAmount.addTextChangedListener(cashTextWatcher)
        // Cash decimals follow the currency precision from RateManager, converted to Int for the
        // filter.
        val cashPoint = RateManager.getCurrencyPrecision()
        etCashAmount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(cashPoint.toInt()))

        // Copies each ad payment into a TempPayBean of title, key and icon. The copies have the
        // same shape as myPaymentKeys entries, so the filter below can match them.
        for (i in 0..adDetailBean!!.payments.size - 1) {
            ordersPaymentKeys.add(TempPayBean(adDetailBean!!.payments[i].title, adDetailBean!!.payments[i].key, adDetailBean!!.payments[i].icon))
        }
        // Keeps only the ad's payment methods that are equal to an entry in myPaymentKeys, which
        // getMyPayment4OTC has filled before it asks for the ad.
        ordersPaymentKeys.retainAll(myPaymentKeys)
        // Local choice index. At the icon load below it is still 0; the switch button assigns it
        // the value choosePayment returns.
        var curChoosePaymentPosition = 0

        val tvPayment = findViewById<TextView>(R.id.tv_payment)
        // Shows the payment label but hides its icon until a method has been chosen in
        // choosePayment.
        tvPayment.visibility = View.VISIBLE
        val ivPayment = findViewById<ImageView>(R.id.iv_payment)
        ivPayment.visibility = View.GONE

        val tvSwitchPayment = findViewById<TextView>(R.id.tv_switch_payment)
        // Opens the payment chooser over the filtered ordersPaymentKeys.
        tvSwitchPayment.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                curChoosePaymentPosition = choosePayment(ordersPaymentKeys)
            }

        })

        val ivPayment2 = findViewById<ImageView>(R.id.iv_payment)
        // Loads the icon of the ad's first payment into iv_payment, which stays hidden here. It is
        // guarded because an ad without payments has no index 0.
        if (adDetailBean.payments.isNotEmpty()) {
            GlideUtils.loadImage(getContext(),adDetailBean.payments[curChoosePaymentPosition].icon,ivPayment2)
        }

        // Shows up to three of the ad's payment icons, unfiltered by the user's methods.
        initPayments(adDetailBean)
        // Removing first means a reload never leaves two ticks queued, which would make the
        // countdown drop two seconds per second.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000)

        // Replaces the placeholder listener from onCreate with the order-posting action.
        val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val psw = findViewById<EditText>(R.id.et_asset_pwd).text.toString()
                // The asset password must be non-blank before anything else is checked.
                if (TextUtils.isEmpty(psw.trim())) {
                    ToastUtils.showToast(resources.getString(R.string.otc_input_pwd))
                    return
                }
                val volume = findViewById<EditText>(R.id.et_symbol_amount).text.toString().trim()
                val tradeAmount = findViewById<EditText>(R.id.et_cash_amount).text.toString()
                // compareTo gives -1 below and 1 above. With minTrade 100, a cash amount of 99.5
                // is rejected as under the single-order minimum; over maxTrade is rejected
                // likewise.
                if (BigDecimalUtils.compareTo(tradeAmount, adDetailBean!!.minTrade.toString()) == -1) {
                    ToastUtils.showToast(resources.getString(R.string.otc_single_min))
                    return
                }
                if (BigDecimalUtils.compareTo(tradeAmount, adDetailBean!!.maxTrade.toString()) == 1) {
                    ToastUtils.showToast(resources.getString(R.string.otc_single_max))
                    return
                }

                // A payment must have been chosen and its account must be non-empty, otherwise the
                // user is told to pick a method.
                if (changePaymentKeys.size == 0 || TextUtils.isEmpty(changePaymentKeys[0].account)) {
                    ToastUtils.showToast(resources.getString(R.string.otc_choose_pay_way))
                    return
                }
                // The password is sent as typed, untrimmed, and curType says which field drove the
                // amounts.
                sellOrderEnd4OTC(advertID.toString(), volume, adDetailBean.price.toString(), tradeAmount ,changePaymentKeys[0].account, findViewById<EditText>(R.id.et_asset_pwd).text.toString(),curType)
            }

        })
    }

    /**
     * 根据商品可支付的方式来显示支付图标
     */
    private fun initPayments(account: OTCADDetailBean?) {
        // A null bean or list makes size null, which falls to the else branch, where the safe
        // calls pass null icons. With more than three payments only the first three are shown.
        val payments = account?.payments
        val size = payments?.size
        when(size){
            // No payments: all three icon slots are hidden.
            0->{
                val ivPay1 = findViewById<ImageView>(R.id.iv_pay_1st)
                ivPay1.visibility = View.GONE
                val ivPay2 = findViewById<ImageView>(R.id.iv_pay_2nd)
                ivPay2.visibility = View.GONE
                val ivPay3 = findViewById<ImageView>(R.id.iv_pay_3rd)
                ivPay3.visibility = View.GONE

            }
            // One payment fills only the first slot.
            1->{
                val ivPay1 = findViewById<ImageView>(R.id.iv_pay_1st)
                ivPay1.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments!![0].icon,ivPay1)
                val ivPay2 = findViewById<ImageView>(R.id.iv_pay_2nd)
                ivPay2.visibility = View.GONE
                val ivPay3 = findViewById<ImageView>(R.id.iv_pay_3rd)
                ivPay3.visibility = View.GONE
            }
            // Two payments fill the first two slots and hide the third.
            2->{
                val ivPay1 = findViewById<ImageView>(R.id.iv_pay_1st)
                ivPay1.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments!![0].icon,ivPay1)
                val ivPay2 = findViewById<ImageView>(R.id.iv_pay_2nd)
                ivPay2.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments[1].icon,ivPay2)
                val ivPay3 = findViewById<ImageView>(R.id.iv_pay_3rd)
                ivPay3.visibility = View.GONE
            }
            else->{
                val ivPay1 = findViewById<ImageView>(R.id.iv_pay_1st)
                ivPay1.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments?.get(0)?.icon,ivPay1)
                val ivPay2 = findViewById<ImageView>(R.id.iv_pay_2nd)
                ivPay2.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments?.get(1)?.icon,ivPay2)
                val ivPay3 = findViewById<ImageView>(R.id.iv_pay_3rd)
                ivPay3.visibility = View.VISIBLE
                GlideUtils.loadImage(getContext(),payments?.get(2)?.icon,ivPay3)
            }
        }


    }

    /*根据广告ID查询广告详情*/
    private fun getADDetail4OTC() {
        // Reads the ad id from the intent extra under BuyActivity.ADVERTID, defaulting to -1. The
        // request runs on the io scheduler and its result returns on the main thread, where
        // initView builds the page.
        showProgressDialog()
        advertID = intent?.getIntExtra(BuyActivity.ADVERTID, -1)!!
        HttpClient.getInstance().getADDetail4OTC(advertID.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCADDetailBean>() {
                    override fun onHandleSuccess(adDetailBean: OTCADDetailBean?) {
                        // The dialog opened at the start of the request chain is closed before the
                        // page is filled.
                        cancelProgressDialog()
                        initView(adDetailBean)
                    }

                    // On failure the server message is shown and the page keeps its earlier state.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })

    }

    /**
     * 确认出售
     */
    // type：价格=price，数量=volume
    private fun sellOrderEnd4OTC(advertID: String, volume: String, price: String, tradeMoney: String, payment: String, capitalPword: String,type:String) {

        // Posts the order on the io scheduler and handles the reply on the main thread.
        showProgressDialog()
        HttpClient.getInstance().sellOrderEnd4OTC(advertID, volume, price, tradeMoney, payment, capitalPword, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(sellEndBean: JsonObject?) {
                        cancelProgressDialog()
                        // A null body throws inside the observer.
                        if (sellEndBean == null) throw java.lang.NullPointerException()
                        // Only a reply carrying "sequence" leads on: the order page opens with
                        // that id and this page closes. Any other body just leaves the user here.
                        if (sellEndBean.has("sequence")) {
                            val orderSequence = sellEndBean.get("sequence").asString
                            SellPlaceOrderActivity.enter2(getContext(),orderSequence)
                            this@SellActivity.finish()
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * 选择支付方式
     */
    fun choosePayment(ordersPaymentKeys: ArrayList<TempPayBean>) : Int{
        // Builds the dialog rows. With more than two methods the rows are the titles, then Cancel.
        // Otherwise an add-method row comes first, then the titles, then Cancel. For example,
        // methods A and B give [add, A, B, Cancel], so row 2 means B.
        var paymentList = arrayListOf<String>()
        if (ordersPaymentKeys.size > 2) {
            for (i in 0..ordersPaymentKeys.size - 1) {
                paymentList.add(ordersPaymentKeys[i].title)
            }
        } else {
            paymentList.add(getString(R.string.otc_add_shou_way))
            for (i in 0..ordersPaymentKeys.size - 1) {
                paymentList.add(ordersPaymentKeys[i].title)
            }
        }
        paymentList.add(getString(R.string.common_text_btnCancel))
        // Local written by the click handler when a method row is picked; the function returns
        // this variable.
        var curChoosePaymentPosition = 0
        DialogUtil.showBottomDialog(getContext(), paymentList, object : DialogUtil.ConfirmListener {
            override fun click(pos: Int) {
                if (ordersPaymentKeys.size > 2) {
                    // The last row is always Cancel, so it closes the dialog without changing the
                    // choice.
                    if (pos == paymentList.lastIndex) {
                        return
                    }
                    curChoosePaymentPosition = pos
                    // Clearing before adding keeps at most one chosen method.
                    if (changePaymentKeys.size > 0) {
                        changePaymentKeys.clear()
                        changePaymentKeys.add(ordersPaymentKeys[curChoosePaymentPosition])
                    } else {
                        changePaymentKeys.add(ordersPaymentKeys[curChoosePaymentPosition])
                    }
                    if (!ordersPaymentKeys.isEmpty()) {
                        // Shows the chosen method's icon next to the label.
                        val tvPayment = findViewById<TextView>(R.id.tv_payment)
                        tvPayment.visibility = View.VISIBLE
                        val ivPayment = findViewById<ImageView>(R.id.iv_payment)
                        ivPayment.visibility = View.VISIBLE
                        GlideUtils.loadImage(getContext(),ordersPaymentKeys[curChoosePaymentPosition].icon,ivPayment)
                    } else {
                        val tvPayment = findViewById<TextView>(R.id.tv_payment)
                        tvPayment.visibility = View.GONE
                        val ivPayment = findViewById<ImageView>(R.id.iv_payment)
                        ivPayment.visibility = View.GONE
                    }
                } else {
                    // Cancel is still the last row in the short layout.
                    if (pos == paymentList.lastIndex) {
                        return
                    }
                    // Row 0 is the add-method entry and goes to
                    // OTCChangePaymentActivity.newIntent. When the user comes back, onResume
                    // reloads the methods and the ad.
                    if (pos == 0) {
                        OTCChangePaymentActivity.newIntent(getContext())
                    } else {
                        curChoosePaymentPosition = pos
                        if (changePaymentKeys.size > 0) {
                            changePaymentKeys.clear()
                            // Subtracts one to skip the add-method row, so row 1 maps to
                            // ordersPaymentKeys[0].
                            changePaymentKeys.add(ordersPaymentKeys[curChoosePaymentPosition - 1])
                        } else {
                            changePaymentKeys.add(ordersPaymentKeys[curChoosePaymentPosition - 1])
                        }
                        if (!ordersPaymentKeys.isEmpty()) {
                            val tvPayment = findViewById<TextView>(R.id.tv_payment)
                            tvPayment.visibility = View.VISIBLE
                            val ivPayment = findViewById<ImageView>(R.id.iv_payment)
                            ivPayment.visibility = View.VISIBLE
                            GlideUtils.loadImage(getContext(),ordersPaymentKeys[curChoosePaymentPosition - 1].icon,ivPayment)
                        } else {
                            val tvPayment = findViewById<TextView>(R.id.tv_payment)
                            tvPayment.visibility = View.GONE
                            val ivPayment = findViewById<ImageView>(R.id.iv_payment)
                            ivPayment.visibility = View.GONE
                        }
                    }
                }
            }
        })
        return curChoosePaymentPosition
    }

    /*获取我的支付信息(出售传1)*/
    private fun getMyPayment4OTC() {
        // Asks for the user's payment methods with "1". Each one becomes a TempPayBean with its
        // payment field as key, and then the ad detail is requested. On error the ad is not
        // requested, so initView does not run.
        showProgressDialog()
        HttpClient.getInstance().getUserPayment4OTC("1")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ArrayList<PaymentBean>>() {
                    override fun onHandleSuccess(paymentBean: ArrayList<PaymentBean>?) {
                        cancelProgressDialog()
                        // A null list throws inside the observer, before getADDetail4OTC is
                        // called.
                        if (paymentBean == null) throw NullPointerException()
                        // Cleared because every resume refills this list.
                        myPaymentKeys.clear()
                        if (paymentBean.isNotEmpty()) {
                            for (i in paymentBean.indices) {
                                myPaymentKeys.add(TempPayBean(paymentBean[i].title, paymentBean[i].payment,paymentBean[i].icon))
                            }
                        }
                        getADDetail4OTC()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        val loginManager = LoginManager.getInstance()
        // Both requests run again on every resume while logged in, the ad once the user's methods
        // have come. The page then re-initialises with the latest ad detail.
        if (loginManager.isLogined()) {
            getMyPayment4OTC()
        }
        // Continues the countdown from where onPause stopped it. Before the first tick the value
        // is 0, so the first start comes from initView instead.
        if (countRemainingTime != 0) {
            countTotalTime = countRemainingTime
            handler.postDelayed(runnable, 1000)
        }
    }

    /**
     * Stops the ticks while hidden; countRemainingTime keeps the value for onResume.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)
    }


    /**
     * Returns the seconds as text, zero-padded below 10: 5 gives "05", 42 gives "42", 120 gives
     * "120". It returns "" once the activity is finishing or destroyed.
     */
    fun formatLongToTimeStr(l: Long): String {
        if(isFinishing || isDestroyed){
            return ""
        }
        val j = l
        var second: String
        val i = j.toInt()
        second = if (i < 10) {
            "0$i"
        } else {
            "" + i
        }
        return second
    }

    /**
     * Drops any pending tick so the runnable cannot touch views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
    }
}
