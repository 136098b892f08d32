/*
 * Shows a buyer's OTC order and moves it through its states using the order detail from the
 * server. getOrderDetail4OTC loads the detail for the order id in the launch intent and passes it
 * to initClick, which fills the views, picks the panel for the status and wires the buttons.
 * Confirming payment, cancelling the order and cancelling a complaint each call HttpClient, then
 * either reload the detail or open OTCOrderStateActivity. A Handler drives a one-second payment
 * countdown and delayed redirects for finished orders. An RxJava interval polls every minute while
 * the status is 2 or 6, and onDestroy stops all three.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_place_order.*

import java.util.concurrent.TimeUnit

class BuyPlaceOrderActivity : NewBaseActivity() {

    /**
     * Seconds left on the payment countdown. initClick sets it from limitTime in milliseconds, so
     * a limitTime of 900000 gives 900.
     */
    var time: Int = 0
    var orderId = ""
    /**
     * True only while the status is 1. It makes the countdown finish the activity when it reaches
     * zero.
     */
    private var payType: Boolean = false
    private var disposables = CompositeDisposable()
    private var mdDisposable: Disposable? = null
    /**
     * Makes only the first initClick post the countdown runnable. Later loads just overwrite time,
     * and the loop that is already running picks up the new value.
     */
    private var firstTimed = true
    var handler = Handler()
    /**
     * Holds the pending redirect so a newer one, or onDestroy, can remove it from the handler.
     */
    private var redirect: Runnable? = null
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Counts down by one each second and is clamped at 0. With time 125 the next tick
            // shows "02:04", because formatLongToTimeStr(124) returns "02:04" and the split gives
            // "02" and "04".
            time--
            if (time == -1) {
                time = 0
            }
            val values = formatLongToTimeStr(time.toLong()).split(":")
            // If the activity is finishing, formatLongToTimeStr returns "", so values has one
            // element and values[1] throws. The catch absorbs that.
            try {
                tv_count_down.text =
                    values[0] + getString(R.string.otc_minutes) + values[1] + getString(R.string.otc_second)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reschedules itself while time is positive. At zero it stops for good; nothing posts
            // it again.
            if (time > 0)
                handler.postDelayed(this, 1000)
            else {
                if (payType) {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_order)
        setContext(this@BuyPlaceOrderActivity)
        // Loads on every creation. onResume below also loads when the user is logged in, so a
        // first start can request the detail twice.
        getOrderDetail4OTC()
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined()) {
            getOrderDetail4OTC()
        }
    }

    /**
     * Called on each successful detail load, including from polling, so it must tolerate being run
     * repeatedly. A null bean leaves every view as it was.
     */
    fun initClick(bean: OTCOrderDetailBean?) {
        bean ?: return
        tv_seller.text = bean.seller.otcNickName
        ly_buyer.setOnClickListener { DealerInfoActivity.enter2(context, bean.seller.uid) }
        tv_total_price.text = (BigDecimalUtils.showSNormal(bean.totalPrice.toString()) + " " + RateManager.getCurrencyLang())
        tv_unit_price.text = (BigDecimalUtils.showSNormal(bean.price.toString()) + " " + bean.paycoin)
        tv_volume.text = (BigDecimalUtils.showSNormal(bean.volume.toString()) + " " + bean.coin)
        val sequence = bean.sequence
        // Shows the last six characters of the sequence, so "ABC123456789" becomes "456789". The
        // sequence must be at least six characters long, or the range is invalid.
        tv_ref_no.text = sequence.substring(IntRange(sequence.length - 6, sequence.length - 1))
        tv_sequence.text = sequence
        // Cleared first so that only a status 1 load leaves payType set.
        payType = false
        when (bean.status) {
            1 -> {
                tv_pay_warn.visibility = View.VISIBLE
                ll_ready_pay.visibility = View.VISIBLE
                ll_wait_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.GONE      // 未付款
                payType = true
                tv_count_down.visibility = View.VISIBLE
                tv_state.text = getString(R.string.otc_please_payment)
                tv_state.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red
                    )
                )
                ll_complain_command.visibility = View.GONE
            }
            2,6 -> {
                tv_pay_warn.visibility = View.GONE
                ll_ready_pay.visibility = View.GONE
                ll_wait_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE      // 等待放币
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_waiting_put_coin)
                tv_state.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                ll_complain_command.visibility = View.GONE
                // Each load that sees status 2 or 6 starts one more interval subscription. All of
                // them sit in disposables and end together when cleared.
                getOrderStateEachMin()
            }
            3 -> {                      // 已完成
                // Statuses 3 and 8 redirect as completed; statuses 4 and 9 redirect as not
                // completed. Each redirect is delayed three seconds.
                postStateRedirect(true)
            }
            4 -> {                      // 已取消
                postStateRedirect(false)
            }
            5 -> {
                tv_pay_warn.visibility = View.VISIBLE
                ll_ready_pay.visibility = View.GONE
                ll_wait_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.VISIBLE    // 正在申述
                tv_pay_warn.visibility = View.GONE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_complaint_processing)
                tv_state.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                ll_complain_command.visibility = View.VISIBLE
                tv_complainCommand.text = bean.complainCommand

            }
            8 -> {
                postStateRedirect(true)
            }
            9 -> {
                postStateRedirect(false)
            }
            else -> {

            }
        }

        // Reset on every load, even for statuses with the countdown hidden, so the running
        // countdown resyncs to the server value.
        time = bean.limitTime / 1000
        if (firstTimed) {
            firstTimed = false
            handler.postDelayed(runnable, 1000)
        }

        btn_cancel_order.setOnClickListener { showCancelOrderDialog() }
        btn_confirm_pay.setOnClickListener { showConfirmPayDialog() }

        iv_chat.setOnClickListener {
        }

        // Both values are reduced to whole seconds. With payTime 1000000 ms (1000 s), the button
        // turns on only once the current time passes 1300 s. The state is worked out once per load
        // and is not re-checked while the screen stays open.
        val current = System.currentTimeMillis()
        if (bean.payTime.toLong() != 0L) {
            // a complaint is possible once more than 5 minutes have passed since payment
            if (current / 1000 - 300 - bean.payTime.toLong() / 1000 > 0) {
                btn_complain.isEnabled = true
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_able)
            } else {
                btn_complain.isEnabled = false
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
            }

            // Uses the orderId field, which getOrderDetail4OTC has already set from the intent
            // before this load arrived.
            btn_complain.setOnClickListener { OTCComplaintActivity.netIntent(context, orderId) }
        } else {
            btn_complain.isEnabled = false
            btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
        }

        iv_call_phone1.setOnClickListener {
            SystemUtils.systemCallPhone(
                context,
                bean.seller.countryCode + bean.seller.mobileNumber
            )
        }
        iv_call_phone.setOnClickListener {
            SystemUtils.systemCallPhone(
                context,
                bean.seller.countryCode + bean.seller.mobileNumber
            )
        }


        // The cancel-complaint and contact-service buttons are enabled together, and only when
        // isComplainUser() returns 1.
        if (bean.isComplainUser() == 1) {
            btn_cancel_complain.isEnabled = true
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_able)
            btn_contact_service.isEnabled = true
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_able)
        } else {
            btn_cancel_complain.isEnabled = false
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_unable)
            btn_contact_service.isEnabled = false
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_unable)
        }

        btn_contact_service.setOnClickListener {
        }

        btn_cancel_complain.setOnClickListener {
            cancelComplain4OTC()
        }

        copy()
    }

    /**
     * Makes the account, bank or user name, reference and sequence views copy their text to the
     * clipboard when tapped.
     */
    private fun copy() {
        copyAction(tv_usernameOrbankname)
        copyAction(tv_account)
        copyAction(tv_ref_no)
        copyAction(tv_sequence)
    }

    private fun copyAction(textView: TextView){
        textView.setOnClickListener {
            Utils.copyString(textView)
            ToastUtils.showToast(getString(R.string.common_tip_copySuccess))
        }
    }

    /**
     * Removes any earlier pending redirect before posting a new one, so repeated loads in a
     * finished status leave only one queued. After three seconds it opens the state screen and
     * closes this one.
     */
    private fun postStateRedirect(completed: Boolean) {
        redirect?.let { handler.removeCallbacks(it) }
        val r = Runnable {
            OTCOrderStateActivity.enter2(context, completed, false, orderId)
            finish()
        }
        redirect = r
        handler.postDelayed(r, 3000)
    }

    /**
     * Formats a seconds count as zero-padded "MM:SS". For example, 65 gives "01:05" and 600 gives
     * "10:00". Minutes are not capped, so 6000 gives "100:00". It returns "" once the activity is
     * finishing or destroyed.
     */
    fun formatLongToTimeStr(l: Long): String {
        if (isFinishing || isDestroyed) return ""
        var minute = 0
        var second = l.toInt()
        if (second >= 60) {
            minute = second / 60
            second %= 60
        }
        var str = ""
        if (minute < 10) {
            str = "0$minute:"
        } else {
            str = "$minute:"
        }
        if (second < 10) {
            str += ("0$second")
        } else {
            str += "$second"
        }
        return str
    }

    private fun showCancelOrderDialog() {
        // Set by the checkbox inside the dialog. Confirm only cancels the order while it is
        // checked.
        var isTurelyChecked = false
        // Assumes the stored context is an AppCompatActivity; the cast throws otherwise.
        val fragmentManager = (getContext() as AppCompatActivity).supportFragmentManager
        TDialog.Builder(fragmentManager)
            .setLayoutRes(R.layout.dialog_cancel_order_otc)
            .setScreenWidthAspect(getContext(), 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(viewHolder: BindViewHolder?) {
                    val cb_pay = viewHolder?.getView<CheckBox>(R.id.cb_pay)
                    cb_pay?.setOnCheckedChangeListener { buttonView, isChecked ->
                        isTurelyChecked = isChecked
                    }
                }
            }).addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
            .setOnViewClickListener { viewHolder, view, tDialog ->
                // 业务代码
                when (view.id) {
                    R.id.btn_cancel -> {
                        tDialog.dismiss()
                    }
                    R.id.btn_confirm -> {
                        if (isTurelyChecked) {
                            tDialog.dismiss()
                            cancelOrder4OTC()
                        } else {
                            //付款提示
                            ToastUtils.showToast(getString(R.string.otc_payment_prompt))
                        }
                    }
                    else -> {
                    }
                }
            }
            .create()
            .show()
    }

    private fun showConfirmPayDialog() {
        DialogUtil.showDialogWithTitle(
            getContext(),
            "付款确认", "请确认您已向卖方付款。 恶意点击将直接冻结账户！",
            object : DialogUtil.ConfirmListener {
                // Every button that reaches this listener confirms the payment, whatever pos it
                // reports.
                override fun click(pos: Int) {
                    confirmPay2Buyer4OTC()
                }
            })
    }

    /**
     * otc订单详情
     */
    private fun getOrderDetail4OTC() {
        // Each request re-reads the order id from the intent and throws if it is missing. That
        // makes the ORDERID extra from enter2 a precondition for the whole screen.
        val orderId = intent?.getStringExtra(ORDERID) ?: throw NullPointerException()
        this.orderId = orderId
        showProgressDialog()
        HttpClient.instance.getOrderDetail4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                    cancelProgressDialog()
                    // Both success and error close the progress dialog that was opened above.
                    initClick(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * otc 确认付款给买家
     */
    private fun confirmPay2Buyer4OTC() {
        val orderId = intent?.getStringExtra(ORDERID) ?: throw NullPointerException()
        this.orderId = orderId
        showProgressDialog()
        HttpClient.instance.confirmPay2Buyer4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // Reloading after payment lets initClick pick the status 2 or 6 panel and
                    // start polling.
                    getOrderDetail4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * otc 取消订单
     */
    private fun cancelOrder4OTC() {
        val orderId = intent?.getStringExtra(ORDERID) ?: throw NullPointerException()
        this.orderId = orderId
        showProgressDialog()
        HttpClient.instance.cancelOrder4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // A cancelled order goes straight to the state screen as not completed,
                    // without reloading the detail.
                    OTCOrderStateActivity.enter2(context, false, false, orderId)
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * otc 撤销申述
     */
    private fun cancelComplain4OTC() {
        val orderId = intent?.getStringExtra(ORDERID) ?: throw NullPointerException()
        this.orderId = orderId
        showProgressDialog()
        HttpClient.instance.cancelComplain4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // Reloads so the complaint panel and buttons reflect the new status.
                    getOrderDetail4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * Ticks immediately and then every 60 seconds. Each tick fetches the detail through
     * loopOrderState until disposables is cleared.
     */
    private fun getOrderStateEachMin() {
        disposables.add(
            Observable.interval(0, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
        )
    }

    /**
     * The getter builds a new observer on each access, so every interval subscription gets its own
     * disposable.
     */
    val observer: DisposableObserver<Long>
        get() = object : DisposableObserver<Long>() {
            // An error ends that interval subscription without any message.
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
            override fun onNext(t: Long) {
                Log.d("x", t.toString() + "time")
                loopOrderState()
            }
        }

    /**
     * Polls to decide when to stop. Once polling stops, the result updates the views.
     */
    fun loopOrderState() {
        // Unlike getOrderDetail4OTC, this request shows no progress dialog, so background polling
        // does not block the screen.
        val orderId = intent?.getStringExtra(ORDERID) ?: throw NullPointerException()
        this.orderId = orderId
        HttpClient.instance.getOrderDetail4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                    val status = t?.status
                    // Polling continues while the status is 2, 6 or 9, and in those cases the
                    // views are left alone. Any other status, including a null bean or status,
                    // clears every subscription and hands the bean to initClick. For example,
                    // status 3 triggers the completed redirect.
                    if (status?.equals(2) != true && status?.equals(6) != true && status?.equals(9) != true) {
                        disposables.clear()
                        initClick(t)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // A failed poll shows the server message, but the interval keeps running.
                    ToastUtils.showToast(msg)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops all polling, the countdown and any pending redirect for finished orders.
        disposables.clear()
        handler.removeCallbacks(runnable)
        redirect?.let { handler.removeCallbacks(it) }
    }

    companion object {
        /**
         * Intent extra key that every request in this screen reads.
         */
        val ORDERID = "orderId"
        /**
         * Starts this screen for the given order id. The id is stored under ORDERID, which each
         * request requires.
         */
        fun enter2(context: Context, orderId: String) {
            val intent = Intent(context, BuyPlaceOrderActivity::class.java)
            intent.putExtra(ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
