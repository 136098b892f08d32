/*
 * Shows the seller's view of a placed OTC sell order, loading the order by the id passed in the
 * launching intent and drawing the buyer, amounts, reference number and a layout that depends on
 * the order status. initView is the hub: it runs after each detail fetch, after releasing coin or
 * cancelling a complaint (both fetch again), and from a once-a-minute poll after the status leaves
 * 1. A one-second Handler countdown reads the shared time field that initView sets, and closes the
 * screen at zero while the order awaits payment. Statuses 3, 8 and 9 schedule one delayed jump to
 * OTCOrderStateActivity, and onDestroy cancels the polling and every Handler callback.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import com.meldebex.news.util.DateUtils
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sell_place_order.*

import java.util.concurrent.TimeUnit

/**
 * 挂卖下单 成功界面
 */
class SellPlaceOrderActivity : NewBaseActivity() {

    /**
     * True only while the last drawn status was 1; initView resets it first, and the countdown
     * finishes the activity at zero only when it is set.
     */
    private var payType = false
    /**
     * Seconds left on the order, taken from limitTime in each initView and decremented by the
     * runnable once per tick.
     */
    var time = 0
    /**
     * Reloaded from the intent extra before each request, so it holds the id of the order this
     * screen was opened for.
     */
    var orderId = ""

    /**
     * Holds the minute polling subscriptions so loopOrderState and onDestroy can stop them all at
     * once.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Lets only the first initView start the countdown; later refreshes only change time, and a
     * running loop picks that up on its next tick.
     */
    private var firstTimed = true

    /**
     * Never reset, so however many refreshes report status 3, 8 or 9, only one redirect is ever
     * scheduled.
     */
    private var redirectPosted = false

    /**
     * Posts the action on the shared handler after delayMillis; because onDestroy removes all
     * handler callbacks, a redirect still pending at destruction never runs.
     */
    private fun postRedirect(action: () -> Unit, delayMillis: Long) {
        if (redirectPosted) return
        redirectPosted = true
        handler.postDelayed(Runnable { action() }, delayMillis)
    }

    companion object {
        val ORDERID = "orderId"

        /**
         * Starts this screen with the order id in the ORDERID extra.
         */
        fun enter2(context: Context, orderId: String) {
            val intent = Intent(context, SellPlaceOrderActivity::class.java)
            intent.putExtra(ORDERID, orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_place_order)
        context = this
        // The first detail fetch; onResume also fetches while the user is logged in.
        getOrderDetail4OTC()

    }

    override fun onResume() {
        super.onResume()
        if(LoginManager.getInstance().isLogined) {
            getOrderDetail4OTC()
        }

    }

    var handler = Handler()
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Clamps at zero: a tick that takes time from 0 to -1 sets it back to 0, so the label
            // shows 00:00 and no further tick is posted.
            time--
            if (time == -1) {
                time = 0
            }
            var temp = formatLongToTimeStr( time.toLong())

            var tempArr = temp.split(":")
            // formatLongToTimeStr returns no mm:ss parts once the activity is finishing, so
            // tempArr[1] can throw; the catch keeps the tick from crashing.
            try {
                tv_count_down.text = "${tempArr[0]}" + "${getString(R.string.otc_minutes)}" + "${tempArr[1]}" + "${getString(R.string.otc_second)}"
            } catch (e:Exception){
                e.printStackTrace()
            }
            // Reposts itself only while time stays positive; at zero the loop stops, and it ends
            // the screen only for an order still awaiting payment.
            if (time > 0) {
                handler.postDelayed(this, 1000);
            }else{
                if (payType){
                    finish()
                }
            }
        }
    }

    /**
     * A null bean leaves every view as it was. Each call sets listeners again, which replaces the
     * earlier ones rather than adding to them.
     */
    fun initView(bean: OTCOrderDetailBean?) {
        if (bean == null) {
            return
        }
        tv_buyer.text = bean.buyer.otcNickName
        ly_buyer.setOnClickListener(View.OnClickListener {
            DealerInfoActivity.enter2(context, bean.buyer.uid)
        })
        tv_total_price.text = "${BigDecimalUtils.showSNormal(bean.totalPrice.toString())} ${RateManager.getCurrencyLang()}"

        tv_unit_price.text = "${BigDecimalUtils.showSNormal(bean.price.toString())} ${bean.paycoin}"
        tv_volume.text = "${BigDecimalUtils.showSNormal(bean.volume.toString())} ${bean.coin}"
        // 支付信息
        ly_pay_1st.setOnClickListener {
        }
        // 参考单号和
        val ds = bean.sequence

        // Shows the last six characters as the reference number, e.g. sequence "ABC1234567" gives
        // "234567"; it needs a sequence of at least six characters.
        tv_ref_no.text = ds.substring(ds.length - 6..ds.length - 1)

        tv_sequence.text = ds
        // Cleared before the status switch so that only status 1 turns on the auto-close at the
        // end of the countdown.
        payType = false
        when (bean.status) {
            1 -> {//待支付

                btn_sell.visibility = View.VISIBLE
                btn_sell.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                btn_sell.isEnabled = false
                ll_ready_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.GONE
                payType = true
                tv_count_down.visibility = View.VISIBLE


                tv_state.text = "${getString(R.string.otc_waiting_payment)}"
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.green))
                ll_complain_command.visibility = View.GONE
                // Starts the minute poll that watches for the buyer to pay; loopOrderState redraws
                // and stops it once the status is no longer 1.
                getOrderStateEachMin()
            }
            2 -> {//已支付,待放币

                btn_sell.visibility = View.GONE
                btn_sell.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btn_confirm_4_sell.isEnabled = true
                ll_ready_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE
                tv_count_down.visibility = View.GONE

                tv_state.text = "${getString(R.string.otc_wait_coin)}"
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.GONE
            }
            3 -> {//已撤销

                // Waits three seconds before moving to the order state screen and closing this
                // one.
                postRedirect({
                    OTCOrderStateActivity.enter2(context, true, true, orderId)
                    finish()
                },3000)
            }
            5 -> {//投诉中

                btn_sell.visibility = View.GONE
                ll_ready_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.VISIBLE
                tv_count_down.visibility = View.GONE

                tv_state.text = "${getString(R.string.otc_complaint_processing)}"
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.VISIBLE
                tv_complainCommand.text = bean.complainCommand
            }
            6 -> {//已完成,待放币

                btn_sell.visibility = View.GONE
                ll_ready_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE
                tv_count_down.visibility = View.GONE

                tv_state.text = "${getString(R.string.otc_wait_coin)}"
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.GONE
            }
            8 -> {//已完成
                postRedirect({
                    //跳转详情
                    OTCOrderStateActivity.enter2(context, true, true, orderId)
                    finish()
                },3000)
            }
            9 -> {//强制成交
                postRedirect({
                    //跳转详情
                    OTCOrderStateActivity.enter2(context, false, false, orderId)
                    finish()
                },3000)
            }
        }

        // limitTime is in milliseconds and the division truncates, e.g. 90500 gives 90 seconds,
        // shown as "01:30".
        time = (bean.limitTime / 1000).toInt()
        if (firstTimed) {
            firstTimed = false
            handler.postDelayed(runnable, 1000) //每隔1s执行
        }
        tv_ctime.text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", bean.ctime)
        btn_sell.text = "放币${bean.coin}"
        btn_sell.setOnClickListener {
            showPayCoinDialog()

        }
        btn_confirm_4_sell.setOnClickListener {
            showPayCoinDialog()
        }
        var nowTime = System.currentTimeMillis()
        if (bean.payTime.toLong() != 0L){
            // The complaint button unlocks only after 300000 ms (five minutes) past payTime. E.g.
            // now 1000000 and payTime 800000 gives -100000, so it stays disabled; payTime 600000
            // gives 100000 and enables it.
            if ((nowTime - 300000) - bean.payTime.toLong() <= 0){
                btn_complain.isEnabled = false
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
            }else{
                btn_complain.isEnabled = true
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_able)
            }
            // The click listener is attached only when a pay time exists; with none the button is
            // disabled.
            btn_complain.setOnClickListener {
                OTCComplaintActivity.netIntent(context,orderId)

            }
        }else{
            btn_complain.isEnabled = false
            btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
        }
        iv_chat.setOnClickListener {
        }
        iv_call_phone1.setOnClickListener {
            //打电话
            SystemUtils.systemCallPhone(context,
                bean.buyer.countryCode + bean.buyer.mobileNumber
            )

        }
        iv_call_phone.setOnClickListener {
            //打电话
            SystemUtils.systemCallPhone(context,
                bean.buyer.countryCode + bean.buyer.mobileNumber
            )

        }
        // Only a value of 1 enables cancelling the complaint and contacting service; any other
        // value disables both.
        if (bean.isComplainUser()==1){
            btn_cancel_complain.isEnabled = true
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_able)
            btn_contact_service.isEnabled = true
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_able)
        }else{
            btn_cancel_complain.isEnabled = false
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_unable)
            btn_contact_service.isEnabled = false
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_unable)
        }
        btn_contact_service.setOnClickListener {
            //联系客服
        }
        btn_cancel_complain.setOnClickListener {
            //撤销投诉
            cancelComplain4OTC()
        }
    }
    /**
     * Splits whole seconds into two-digit minutes and seconds. E.g. 65 gives "01:05" and 600 gives
     * "10:00"; minutes have no cap, so 3700 gives "61:40".
     */
    fun formatLongToTimeStr(l: Long): String {
        // Returns an empty string once the activity is finishing, which the runnable's catch
        // absorbs.
        if (isFinishing || isDestroyed) {
            return ""
        }
        var minute = 0
        var second = l.toInt()
        if (second >= 60) {
            minute = second / 60          //取整
            second %= 60         //取余
        }
        var strtime = ""
        if (minute < 10) {
            strtime += "0$minute:"
        } else {
            strtime += "$minute:"
        }
        if (second < 10) {
            strtime += "0$second"
        } else {
            strtime += second
        }

        return strtime
    }

    private fun getOrderDetail4OTC() {
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        showProgressDialog()
        // Shows the progress dialog until the result comes back; on success initView redraws with
        // the new detail, and on error a toast shows the message.
        HttpClient.instance.getOrderDetail4OTC(orderId)
             .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
             .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                    cancelProgressDialog()
                    initView(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * Sends the trimmed asset password to confirm the coin release, then fetches the detail again
     * so the new status is drawn.
     */
    private fun confirmOrder2Seller4OTC(capitalPword: String) {
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        showProgressDialog()
        HttpClient.instance.confirmOrder2Seller4OTC(orderId,capitalPword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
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
     * 订单支付确认
     */
    private fun showPayCoinDialog() {
        // This flag follows the current checked state of the box for this dialog.
        var isTurelyChecked = false
        TDialog.Builder((context as AppCompatActivity).supportFragmentManager)
            .setLayoutRes(R.layout.dialog_confirm_pay_coin_otc)
            .setScreenWidthAspect(context, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(viewHolder: BindViewHolder?) {
                    // Tracks the checkbox, which must be checked before the confirm button sends
                    // anything.
                    viewHolder?.getView<CheckBox>(R.id.cb_pay)?.setOnCheckedChangeListener { buttonView, isChecked ->
                        isTurelyChecked = isChecked
                    }
                }

            })
            .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(viewHolder: BindViewHolder, view: View, dialog: TDialog) {
                    when (view.id) {
                        R.id.btn_cancel -> {
                            dialog.dismiss()
                        }
                        R.id.btn_confirm -> {
                            // Ignores a click that arrives after the activity is finishing, so no
                            // request starts from a dying screen.
                            if (isFinishing || isDestroyed) {
                                return
                            }
                            if (isTurelyChecked) {
                                // If the password field is missing or empty, the handler returns
                                // without dismissing, so the dialog stays open for another try.
                                if (viewHolder.getView<View?>(R.id.et_asset_pwd) == null) {
                                    return
                                }
                                val et_asset_pwd = viewHolder.getView<View>(R.id.et_asset_pwd) as EditText
                                if (TextUtils.isEmpty(et_asset_pwd.text.toString().trim())) {
                                    ToastUtils.showToast(getString(R.string.hint_assets_pass_dialog))
                                    return
                                }
                                confirmOrder2Seller4OTC(et_asset_pwd.text.toString().trim())
                            }else{
                                // An unchecked box shows a toast and the dialog still closes
                                // below, with no request sent.
                                ToastUtils.showToast(getString(R.string.otc_confirm_receipt_payment))
                            }
                            dialog.dismiss()
                        }
                    }
                }

            })
            .create()
            .show()
    }

    //撤销投诉
    private fun cancelComplain4OTC() {
        // Cancels the complaint, then fetches the detail again on success so the layout switches
        // away from the complaint state.
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        showProgressDialog()
        HttpClient.instance.cancelComplain4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    getOrderDetail4OTC()

                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun getOrderStateEachMin() {
        // The first tick fires at once and then every minute; ticks arrive on the main thread so
        // loopOrderState can update views.
        val disposable = Observable.interval(0, 1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(getObserver())

        disposables.add(disposable)
    }

    fun getObserver(): DisposableObserver<Long>{
        return object : DisposableObserver<Long>() {
            override fun onNext(t: Long) {
                loopOrderState()
            }

            /**
             * Errors and completion are ignored; polling ends only through disposables.clear.
             */
            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }
    }

    /**
     * Polls without a progress dialog. While status is still 1 nothing is redrawn. Any other
     * status, or a missing one, stops all polling and passes the bean to initView.
     */
    fun loopOrderState(){
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        HttpClient.instance.getOrderDetail4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                    var status = t?.status
                    if (null == status || status!=1){
                        // clear disposes every subscription yet keeps the composite usable, so a
                        // later getOrderStateEachMin can add a new one.
                        disposables.clear()
                        initView(t)
                    }

                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // A failed poll only shows a toast; the interval keeps going, so the next
                    // minute tries again.
                    ToastUtils.showToast(msg)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling intervals, the countdown and any pending redirect, so none touches
        // views after destruction.
        disposables.clear()
        handler.removeCallbacksAndMessages(null)
    }

}
