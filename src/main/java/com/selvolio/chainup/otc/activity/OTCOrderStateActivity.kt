/*
 * Shows the outcome of one OTC order: the launch intent carries a success flag, the user's side
 * and the order id, and onCreate picks the title from the side before requesting the order detail
 * on an IO thread. The response arrives on the main thread and goes to initView, which fills the
 * fields, chooses completed or cancelled styling and wires the two bottom buttons.
 */
package com.selvolio.chainup.otc.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_otcorder_state.*

class OTCOrderStateActivity: NewBaseActivity(){
    companion object {
        val IS_SUC = "is_suc"
        val ORDERID = "orderId"
        val SIDE = "side"

        /**
         * isBuyer is stored under SIDE and read back with false as the default, so a missing extra
         * is treated as the seller side.
         */
        fun enter2(context: Context, isSuc: Boolean,isBuyer : Boolean,orderId : String) {
            val intent = Intent(context, OTCOrderStateActivity::class.java)
            intent.putExtra(IS_SUC, isSuc)
            intent.putExtra(ORDERID, orderId)
            intent.putExtra(SIDE, isBuyer)
            context.startActivity(intent)
        }
    }
    var orderId : String=""
    var isSuc : Boolean=false
    var isBuyer  :Boolean =false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcorder_state)
        context = this
        isSuc = intent.getBooleanExtra(IS_SUC,false)
        isBuyer = intent.getBooleanExtra(SIDE,false)
        // The title names the opposite side: a buyer sees the sell-order title, a seller the
        // buy-order title.
        if (isBuyer){
            v_title.setTitle(getString(R.string.otc_sell_order))
        }else{
            v_title.setTitle(getString(R.string.otc_buy_order))
        }

        getOrderDetail4OTC()

    }

    //根据订单 id 获取场外订单详情
    @SuppressLint("CheckResult")
    private fun getOrderDetail4OTC() {
        val intent = intent
        // The id is read with BuyPlaceOrderActivity's ORDERID key, and the !! throws
        // NullPointerException if the intent has no string under that key.
        orderId = intent.getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        // Both the success and the error callback dismiss this dialog.
        showProgressDialog()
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

    // The reference is the last six characters of sequence, from an inclusive range of length-6 to
    // length-1: for "ABC1234567890" (13 chars) that is indices 7..12, giving "567890". A sequence
    // shorter than six characters makes substring throw.
    fun initView(bean: OTCOrderDetailBean?){
        // A null body leaves every view at its layout default.
        if (bean==null)return
        //店家信息

                if (isBuyer){
                    tv_seller_title.setText(getString(R.string.otc_buyer))
                    tv_seller.setText(bean.buyer.otcNickName)
                    ly_seller.setOnClickListener {
                        DealerInfoActivity.enter2(context,bean.buyer.uid)
                    }
                    iv_chat.setOnClickListener {
                    }
                }else{
                    tv_seller_title.setText(getString(R.string.otc_seller))
                    tv_seller.setText(bean.seller.otcNickName)
                    ly_seller.setOnClickListener {
                        DealerInfoActivity.enter2(context,bean.seller.uid)
                    }
                    iv_chat.setOnClickListener {
                    }
                }

        // 交易总金额
                tv_total_price.setText(bean.totalPrice.toString())
        // 单价
                tv_unit_price.setText(bean.price.toString() + " " + bean.paycoin)
        // 数量
                tv_volume.setText(BigDecimalUtils.showSNormal(bean.volume.toString()).toString() + " " + bean.coin)

                // 交易号：订单号的后 6 位
                tv_ref_no.setText( bean.sequence.substring(IntRange(bean.sequence.length-6,bean.sequence.length-1)))
                // 订单号
                tv_sequence.setText(bean.sequence)
                // 创建时间
                tv_ctime.setText(DateUtils.longToString("yyyy-MM-dd HH:mm:ss", bean.ctime))
                // 状态 3 视为已完成
                if (!isSuc &&bean.status!=3) {
                    // This branch runs only when isSuc is false and status is not 3. So isSuc true
                    // shows completed whatever the status, and status 3 shows completed even
                    // without isSuc.
                    ll_order_suc_state.visibility = View.GONE
                    v_order_suc_state.visibility = View.GONE
                    tv_order_state.text = getString(R.string.otc_order_cancel)
                    tv_order_state.setTextColor(ContextCompat.getColor(context,R.color.red))
                }else{
                    ll_order_suc_state.visibility = View.VISIBLE
                    v_order_suc_state.visibility = View.VISIBLE
                    tv_order_state.text = getString(R.string.otc_order_complete)
                    tv_order_state.setTextColor(ContextCompat.getColor(context,R.color.green))
                }

        btn_cancel.setOnClickListener {
            MyAssetActivity.enter2(context)
        }

        // Passes the order's coin and the "otc" string on to OTCTransferActivity.newIntent.
        btn_confirm.setOnClickListener {
            OTCTransferActivity.newIntent(context,bean.coin,"otc")
        }
    }
}
