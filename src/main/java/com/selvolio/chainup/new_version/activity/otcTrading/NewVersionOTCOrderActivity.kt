/*
 * Shared OTC order screen for buy and sell orders: onResume fetches the order detail by the id
 * from the intent, and initView fills the common fields, calls the subclass's initSide for
 * side-specific controls, and restarts the payment countdown. Actions go through request, which
 * shows a progress dialog and re-reads the order on success, so the screen redraws from server
 * state. confirmOrder is shared with the subclasses and keeps the countdown off once the user has
 * acted.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.os.Bundle
import android.view.View
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.OTCComplaintActivity
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_new_version_otc_order.*
import java.util.concurrent.TimeUnit

/**
 * 场外订单页，买单与卖单共用：订单详情、收款方式、联系对方、申诉与撤销申诉、付款倒计时。订单号由 ORDERID 传入；
 * 标题、对方与各自的按钮由 initSide 给出
 */
abstract class NewVersionOTCOrderActivity : NewBaseActivity() {

    var orderId = ""
    /**
     * Kept here so BuyContactDialogListener can dismiss it after dialling.
     */
    var contactDilaog: TDialog? = null
    var dialogForPayment: TDialog? = null
    /**
     * Titles of the order's payment methods, rebuilt from each detail response.
     */
    var paymentList = ArrayList<String>()
    /**
     * Index of the shown method in the order's payment list.
     */
    var selectPosition = 0
    var peymentString = ""
    var selectPaymentBean: PaymentBean? = null
    /** 买单已点过"我已付款"，卖单已确认放币：不再开始付款倒计时 */
    var confirmOrder = false
    var disposables = CompositeDisposable()
    private var timeDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version_otc_order)
        context = this
        orderId = intent?.getStringExtra(NewVersionBuyOrderActivity.ORDERID) ?: ""
    }

    override fun onResume() {
        super.onResume()
        getOrderDetail4OTC()
    }

    fun getOrderDetail4OTC() {
        HttpClient.instance.getOrderDetail4OTC(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                    override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                        // A null body leaves the screen as it is.
                        initView(t ?: return)
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /** 对方的名字、收款方式与联系的点击、本方的按钮与撤销申诉 */
    abstract fun initSide(bean: OTCOrderDetailBean)

    fun initView(bean: OTCOrderDetailBean) {
        tv_state.text = getString(OTCOrderStates.stateText(bean.status))
        tv_total_price.text = BigDecimalUtils.showSNormal(bean.totalPrice) + " " + bean.paycoin
        tv_unit_price.text = BigDecimalUtils.showSNormal(bean.price) + " " + bean.paycoin
        tv_volume.text = BigDecimalUtils.showSNormal(bean.volume) + " " + bean.coin
        tv_sequence.text = bean.sequence
        paymentList = ArrayList(bean.payment.map { it.title })
        // Index 2 with only two methods left falls back to 0; with no methods the previously shown
        // method and selectPaymentBean stay.
        if (selectPosition >= bean.payment.size) selectPosition = 0
        if (bean.payment.isNotEmpty()) peymentString = setPaymentLayout(bean.payment[selectPosition])
        initSide(bean)
        // Complaint entry only for status 2; cancel-appeal only for status 5 when isComplainUser()
        // returns 1.
        tv_complain.visibility = if (bean.status == 2) View.VISIBLE else View.GONE
        tv_complain.setOnClickListener { OTCComplaintActivity.netIntent(this, orderId) }
        btn_cancel_appeal.visibility = if (bean.status == 5 && bean.isComplainUser() == 1) View.VISIBLE else View.GONE
        btn_cancel_appeal.setTextContent(getString(R.string.otc_tip_cancleAppealConfirm))

        val unpaid = bean.status == 1
        // The old timer is always disposed first, so repeated reloads never run two countdowns.
        disposeTime()
        tv_count_down.visibility = if (unpaid && !confirmOrder) View.VISIBLE else View.GONE
        // Remaining seconds are the limit minus the time since creation: limitTime 900000 ms with
        // ctime 120 s ago gives 900 - 120 = 780.
        if (unpaid && !confirmOrder) countDown(bean.limitTime / 1000 - ((System.currentTimeMillis() - bean.ctime) / 1000).toInt())
    }

    /**
     * 显示一种收款方式，返回它的名字
     */
    fun setPaymentLayout(payment: PaymentBean): String {
        selectPaymentBean = payment
        tv_payment_type.text = payment.title
        tv_account_name.text = payment.userName
        tv_account.text = "${payment.account} ${payment.bankName}".trim()
        return payment.title
    }

    /** 付款倒计时（秒），到 0 时重新读取订单 */
    private fun countDown(seconds: Int) {
        // A limit already passed clamps to 0: one tick shows 0 and the order is re-read at once.
        val left = seconds.coerceAtLeast(0)
        // interval fires at once and then every second; taking left + 1 ticks shows left, left - 1
        // down to 0, and completion re-reads the order. Errors are ignored.
        timeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(left + 1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tv_count_down.text = OTCOrderStates.mmss(left - it.toInt()) }, {}, { getOrderDetail4OTC() })
    }

    fun disposeTime() {
        timeDisposable?.dispose()
        timeDisposable = null
    }

    fun cancelComplain4OTC() {
        request(HttpClient.instance.cancelComplain4OTC(orderId))
    }

    /** 一个订单操作：成功时先 done 再重新读取订单，失败时提示后 failed */
    protected fun request(call: Observable<com.selvolio.chainup.net.retrofit.HttpResult<Any>>, done: () -> Unit = {}, failed: () -> Unit = {}) {
        showProgressDialog()
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        cancelProgressDialog()
                        // done runs before the re-read, so flags it sets, such as confirmOrder,
                        // are seen by the next initView.
                        done()
                        getOrderDetail4OTC()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                        // Nothing is re-read on error; failed decides what happens next.
                        failed()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Stopping the timer keeps interval ticks from updating views after destroy.
        disposeTime()
    }
}
