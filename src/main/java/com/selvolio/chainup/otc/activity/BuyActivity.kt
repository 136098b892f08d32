/*
 * Loads the details of one advertisement by the id passed in the launching intent, then builds a
 * buy form where the user enters either a coin amount or a cash amount, and the other field is
 * computed from the advertised price. Nothing on the form is wired until the detail request
 * succeeds, because initView runs only from that success callback. Once the form is built, a
 * 60-second countdown starts and closes the screen when it runs out. Confirming checks the cash
 * total against the trade limits and places the order; a reply carrying a sequence opens the order
 * screen and finishes this one.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.otc.bean.OTCADDetailBean
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_buy.*
import java.util.concurrent.TimeUnit

/**
 * @Description: 购买
 */
class BuyActivity : NewBaseActivity() {

    /**
     * Advertisement id read from the intent in getADDetail4OTC; it stays -1 until then and is sent
     * as-is when ordering.
     */
    var advertID=-1
    /**
     * Used only for the countdown label; the emission count in cancelBtnState is a separate
     * literal 60, so the two must change together.
     */
    var countTotalTime = 60
    private var mdDisposable: Disposable? = null
    var cashTextWatcher: TextWatcher? = null
    var symbolTextWatcher: TextWatcher? = null
    /**
     * Index into bean.payments of the chosen method; choosePayment changes it and the confirm
     * handler reads its key.
     */
    var curPayment = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        context = this
        // The request runs asynchronously, so the view fields stay unbound until the reply
        // arrives.
        getADDetail4OTC()
    }

    /**
     * A null bean leaves the screen empty with no message.
     */
    fun initView(bean: OTCADDetailBean?) {
        if (null == bean) {
            return
        }
        val title = v_title.findViewById<ComTitleView>(R.id.v_title)
        title.setTitle(getString(R.string.otc_action_buy) + bean.coin)

        // The string resource carries a "[chainup]" placeholder that is replaced by the
        // advertisement's time limit.
        tv_warn.text = getString(R.string.otc_ad_prompt_one).replace("[chainup]", bean.limitTime.toString())
        GlideUtils.loadCoinIcon(context, bean.coin, iv_coin)

        tv_price.text = getString(R.string.otc_text_price) + bean.price + " " + bean.payCoin
        tv_limit.text = bean.minTrade.toString() + " - " + bean.maxTrade + " " + bean.payCoin
        // Largest coin amount the cash limit allows, e.g. maxTrade 1000 and price 8 give 125 at
        // the coin's show precision; it is used both as the hint and by the fill-all button.
        var symbolAmount = BigDecimalUtils.div(
            bean.maxTrade.toString(),
            bean.price.toString(),
            PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)
        )
        et_symbol_amount.hint = getString(R.string.otc_can_buy) + symbolAmount
        tv_coin.text = bean.coin

        et_cash_amount.hint = getString(R.string.otc_can_buy) + bean.maxTrade
        tv_cash.text = bean.payCoin

        initPayments(bean)

        // Tells the server which field the user typed last: "price" for cash and "volume" for the
        // coin amount; it is shared by both watchers and the confirm handler.
        var curType = "price"
        // Both watchers are removed before the two setText calls so neither recomputes the other
        // field, then re-added. curType is not updated here, so it keeps its last value.
        btn_all.setOnClickListener {
            et_cash_amount.removeTextChangedListener(cashTextWatcher)
            et_symbol_amount.removeTextChangedListener(symbolTextWatcher)
            et_cash_amount.setText(bean.maxTrade.toString())
            et_symbol_amount.setText(symbolAmount.toString())
            et_cash_amount.addTextChangedListener(cashTextWatcher)
            et_symbol_amount.addTextChangedListener(symbolTextWatcher)
            if (TextUtils.isEmpty(et_symbol_amount.text.toString().trim()) || TextUtils.isEmpty(et_cash_amount.text.toString().trim())) {
                btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                btn_confirm.isEnabled = false
            } else {
                btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btn_confirm.isEnabled = true
            }
        }
        // Typing a coin amount fills the cash field with amount × price at the pay coin's
        // precision, e.g. 2 at price 7 gives 14.
        symbolTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The cash watcher is detached first; otherwise setting the cash text would fire
                // it, and it would rewrite this field in an endless loop. afterTextChanged
                // re-attaches it.
                et_cash_amount.removeTextChangedListener(cashTextWatcher)
                if (!TextUtils.isEmpty(s)) {
                    et_cash_amount.setText(
                        BigDecimalUtils.mul(
                            s.toString(),
                            bean.price.toString(),
                            PublicInfoManager.getInstance().getCoinShowPrecision(bean.payCoin)
                        ).toPlainString()
                    )
                } else {
                    et_cash_amount.setText("")
                }
                curType = "volume"
                // The confirm button is enabled only while both fields hold non-blank text.
                if (TextUtils.isEmpty(et_symbol_amount.text.toString().trim()) || TextUtils.isEmpty(
                        et_cash_amount.text.toString().trim()
                    )
                ) {
                    btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btn_confirm.isEnabled = false
                } else {
                    btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                    btn_confirm.isEnabled = true
                }
            }

            override fun afterTextChanged(s: Editable?) {
                et_cash_amount.addTextChangedListener(cashTextWatcher)
            }
        }
        et_symbol_amount.addTextChangedListener(symbolTextWatcher)
        var coinShowPrecisionSymbol = PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)
        // Assigning filters replaces any filters set in the layout for this field.
        et_symbol_amount.filters = arrayOf<InputFilter>(
            DecimalDigitsInputFilter(
                coinShowPrecisionSymbol
            )
        )

        // Mirror of the coin watcher: cash ÷ price at the coin's precision, e.g. 14 at price 7
        // gives 2.
        cashTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Detached for the same reason as in the coin watcher and re-attached in
                // afterTextChanged.
                et_symbol_amount.removeTextChangedListener(symbolTextWatcher)
                if (!TextUtils.isEmpty(s.toString())) {
                    et_symbol_amount.setText(
                        BigDecimalUtils.div(
                            s.toString(),
                            bean.price.toString(),
                            PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)
                        ).toPlainString()
                    )
                } else {
                    et_symbol_amount.setText("")
                }
                curType = "price"
                if (TextUtils.isEmpty(et_symbol_amount.text.toString().trim()) || TextUtils.isEmpty(
                        et_cash_amount.text.toString().trim()
                    )
                ) {
                    btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                    btn_confirm.isEnabled = false
                } else {
                    btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                    btn_confirm.isEnabled = true
                }
            }

            override fun afterTextChanged(s: Editable?) {
                et_symbol_amount.addTextChangedListener(symbolTextWatcher)
            }
        }
        et_cash_amount.addTextChangedListener(cashTextWatcher)
        // The currency precision comes back as a string and is parsed to an int for the cash
        // field's filter.
        var currencyPrecision = RateManager.getCurrencyPrecision()
        et_cash_amount.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(Integer.parseInt(currencyPrecision)))

        tv_switch_payment.setOnClickListener {
            choosePayment(bean)
        }

        // curPayment starts at 0; with no payment method the icon is left empty.
        if (bean.payments.isNotEmpty()) {
            GlideUtils.loadImage(context, bean.payments[curPayment].icon, iv_payment)
        }

        // The countdown starts only now, once the detail has loaded and the form is built.
        cancelBtnState()

        // Only the cash total is checked against the limits; a total equal to minTrade or maxTrade
        // passes. For example, with limits 100–1000, 99.99 shows the minimum toast and 1000 is
        // accepted.
        btn_confirm.setOnClickListener {
            val volume = et_symbol_amount.text.toString().trim()
            val totalPrice = et_cash_amount.text.toString()
            if (BigDecimalUtils.compareTo(totalPrice, bean.minTrade.toString()) == -1) {
                ToastUtils.showToast(getString(R.string.otc_single_min))
                return@setOnClickListener
            }
            if (BigDecimalUtils.compareTo(totalPrice, bean.maxTrade.toString()) == 1) {
                ToastUtils.showToast(getString(R.string.otc_single_max))
                return@setOnClickListener
            }
            // With no payment methods, the key falls back to an empty string instead of indexing
            // out of range.
            buyOrderEnd4OTC(
                advertID.toString(),
                volume,
                bean.price.toString(),
                totalPrice.trim(),
                bean.payments.getOrNull(curPayment)?.key ?: "",
                curType
            )

        }

    }

    /**
     * Emits 0 to 59, the first one at once and then one per second, so the label counts down from
     * 60s to 1s; on completion it resets the label and closes the screen.
     */
    private fun cancelBtnState() {
        // 开始计算订单倒计时，操作
        mdDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                btn_cancel.text = (countTotalTime - it).toString() + "s " + getString(R.string.common_text_btnCancel)
            }
            .doOnComplete {
                btn_cancel.text = "60s " + getString(R.string.common_text_btnCancel)
                finish()
            }
            .subscribe()
        // Cancelling simply closes the screen; onDestroy then disposes the countdown.
        btn_cancel.setOnClickListener {
            finish()
        }
    }

    /**
     * 选择支付方式
     */
    fun choosePayment(bean: OTCADDetailBean?) {
        // The bottom dialog lists each payment title and then a cancel entry, so the last index
        // means cancel. For example, with two methods, positions 0 and 1 select a method and 2
        // does nothing.
        var payments = bean?.payments
        var paymentArr = arrayListOf<String>()
        for (index in 0..payments?.size!! - 1) {
            paymentArr.add(payments[index].title)
        }
        paymentArr.add(getString(R.string.common_text_btnCancel))
        DialogUtil.showBottomDialog(context, paymentArr, object : DialogUtil.ConfirmListener {
            override fun click(pos: Int) {
                if (pos != paymentArr.lastIndex) {
                    curPayment = pos
                    GlideUtils.loadImage(context, bean!!.payments[curPayment].icon, iv_payment)
                }
            }
        })
    }

    /**
     * Shows up to three payment icons in fixed slots; with more than three methods, only the first
     * three appear.
     */
    private fun initPayments(bean: OTCADDetailBean?) {
        var payments = bean?.payments
        when (payments?.size) {
            0 -> {
                iv_pay_1st.visibility = View.GONE
                iv_pay_2nd.visibility = View.GONE
                iv_pay_3rd.visibility = View.GONE
            }
            1 -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.GONE
                iv_pay_3rd.visibility = View.GONE
                GlideUtils.loadImage(context, payments[0].icon, iv_pay_1st)
            }
            2 -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.VISIBLE
                iv_pay_3rd.visibility = View.GONE
                GlideUtils.loadImage(context, payments[0].icon, iv_pay_1st)
                GlideUtils.loadImage(context, payments[1].icon, iv_pay_2nd)
            }
            else -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.VISIBLE
                iv_pay_3rd.visibility = View.VISIBLE
                GlideUtils.loadImage(context, payments?.get(0)?.icon, iv_pay_1st)
                GlideUtils.loadImage(context, payments?.get(1)?.icon, iv_pay_2nd)
                GlideUtils.loadImage(context, payments?.get(2)?.icon, iv_pay_3rd)
            }
        }
    }

    /**
     * 广告详情
     */
    private fun getADDetail4OTC() {
        // Reads the id passed by enter2; -1 is used when the extra is missing.
        val intent = intent
        advertID = intent.getIntExtra(ADVERTID, -1)
        showProgressDialog()

        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // the views are touched.
        HttpClient.instance
            .getADDetail4OTC(advertID.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCADDetailBean>() {
                override fun onHandleSuccess(t: OTCADDetailBean?) {
                    cancelProgressDialog()
                    initView(t)
                }

                // On failure the progress dialog is hidden and the message is shown, but initView
                // never runs, so the form stays unpopulated.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * 下单购买
     */
    private fun buyOrderEnd4OTC(
        advertID: String,
        volume: String,
        price: String,
        totalPrice: String,
        payment: String,
        type: String
    ) {
        // The progress dialog is hidden in both callbacks; a success without "sequence" leaves the
        // user on this screen with no message.
        showProgressDialog()
        HttpClient.instance
            .buyOrderEnd4OTC(advertID, volume, price, totalPrice, type = type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    cancelProgressDialog()
                    // "sequence" is read as the order id handed to the order screen, which
                    // replaces this one.
                    if (t!!.has("sequence")) {
                        var orderId = t.get("sequence").asString
                        BuyPlaceOrderActivity.enter2(context, orderId)
                        finish()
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
     * ADVERTID is the intent key shared by enter2 and getADDetail4OTC.
     */
    companion object {
        val ADVERTID = "advertId"
        /**
         * Starts this screen for one advertisement id.
         */
        fun enter2(context: Context, advertID: Int) {
            context.startActivity(Intent(context, BuyActivity::class.java).apply {
                putExtra(ADVERTID,advertID)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown so its callbacks do not touch views or call finish after
        // the activity is destroyed.
        if (mdDisposable != null) {
            mdDisposable?.dispose()
        }
    }

}
