/*
 * Shows the user's payment methods, with a form below them for adding one. onCreate wires up the
 * list and the form in initView, touches OTCSymbolManager so the payment kinds start loading, and
 * calls getMyPayment4OTC. That call refills the shared payments list that the adapter draws.
 * Choosing a kind from the bottom list sets paymentKey and shows the bank fields only for a
 * domestic bank transfer. The add button checks the form and then calls addPayment4OTC. A
 * successful add or remove ends by calling getMyPayment4OTC again, so the shown list comes from
 * the server rather than being edited in place.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.OTCSymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_payment_method.*

/**
 * 收款方式: the user's payment methods (a tap shows one in PaymentInfoActivity, remove drops it),
 * and the form that adds one, guarded by the fund password.
 */
class PaymentMethodActivity : NewBaseActivity() {

    // Backing list of the adapter: getMyPayment4OTC clears and refills it in place and then
    // notifies the adapter, so the adapter is never given a new list.
    val payments = arrayListOf<PaymentBean>()
    var adapter: BaseQuickAdapter<PaymentBean, BaseViewHolder>? = null
    /** The key of the chosen kind (otc.payment.*), empty until one is chosen. */
    var paymentKey = ""
    // Kept so that the item click can close the bottom list it came from.
    var tDialog: TDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        v_title.setTitle(getString(R.string.otcset_payment_method_title))
        initView()
        // the manager fetches the payment kinds when created: created here, they are there for the picker's first tap
        OTCSymbolManager.getInstance()
        getMyPayment4OTC()
    }

    fun initView() {
        adapter = object : BaseQuickAdapter<PaymentBean, BaseViewHolder>(R.layout.item_payment_method, payments) {
            override fun convert(helper: BaseViewHolder?, item: PaymentBean?) {
                GlideUtils.loadImage(mContext, item?.icon, helper?.getView<ImageView>(R.id.iv_pay_icon))
                helper?.setText(R.id.tv_payment_title, item?.title)
                // Shows the account, or the bank name when the account is empty.
                helper?.setText(R.id.tv_payment_account, if (TextUtils.isEmpty(item?.account)) item?.bankName else item?.account)
                // Clicks on tv_remove go to the child click listener, not to the item click.
                helper?.addOnClickListener(R.id.tv_remove)
            }
        }
        rv_payment.layoutManager = LinearLayoutManager(this)
        rv_payment.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position -> PaymentInfoActivity.enter2(this, payments[position]) }
        // Removes by id; the row disappears only after the server answers and the list has been
        // fetched again.
        adapter?.setOnItemChildClickListener { _, _, position -> removePayment4OTC(payments[position].id) }

        tv_payment_kind.setOnClickListener {
            // The kinds are read at tap time, so kinds loaded after onCreate are included. If none
            // have arrived yet, the bottom list has no items.
            val kinds = OTCSymbolManager.getInstance().getPayments()
            tDialog = NewDialogUtils.showBottomListDialog(this, ArrayList(kinds.map { it.title }), 0, object : NewDialogUtils.DialogOnclickListener {
                override fun clickItem(data: ArrayList<String>, item: Int) {
                    // item is a position in the shown titles, which were mapped from kinds in the
                    // same order.
                    paymentKey = kinds[item].key
                    tv_payment_kind.text = kinds[item].title
                    // a bank transfer names its bank and branch
                    val bank = if (paymentKey == "otc.payment.domestic.bank.transfer") View.VISIBLE else View.GONE
                    et_bank_name.visibility = bank
                    et_bank_of_deposit.visibility = bank
                    tDialog?.dismiss()
                }
            })
        }
        btn_add.setOnClickListener {
            // Kind, holder name and account are required. The texts are trimmed first, so an
            // account of only spaces counts as empty.
            if (TextUtils.isEmpty(paymentKey) || TextUtils.isEmpty(et_user_name.text.trim()) || TextUtils.isEmpty(et_account.text.trim())) {
                ViewUtils.showSnackBar(v_container, getString(R.string.otcset_fill_payment), false)
                return@setOnClickListener
            }
            // The fund password is checked without trimming and is sent exactly as typed.
            if (TextUtils.isEmpty(et_fund_pwd.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.otcset_input_fund_pwd), false)
                return@setOnClickListener
            }
            addPayment4OTC()
        }
    }

    /** The user's payment methods, shown anew. */
    fun getMyPayment4OTC() {
        // A null result clears the list; an error keeps the old list and shows the message.
        HttpClient.getInstance().getUserPayment4OTC("0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<PaymentBean>>() {
                override fun onHandleSuccess(t: ArrayList<PaymentBean>?) {
                    payments.clear()
                    payments.addAll(t ?: arrayListOf())
                    adapter?.notifyDataSetChanged()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                }
            })
    }

    fun addPayment4OTC() {
        showProgressDialog()
        // The bank fields are sent whatever the kind is. Hidden fields keep any text typed before
        // the kind was changed.
        HttpClient.getInstance().addPayment4OTC(paymentKey, et_user_name.text.toString().trim(), et_account.text.toString().trim(),
            et_bank_name.text.toString().trim(), et_bank_of_deposit.text.toString().trim(), "", et_fund_pwd.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // Only the account and the fund password are cleared. The holder name, kind
                    // and bank fields stay, so adding another method of the same kind needs only
                    // those two again.
                    et_account.setText("")
                    et_fund_pwd.setText("")
                    getMyPayment4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // The progress dialog is closed on both paths, so it does not stay up after
                    // the answer.
                    cancelProgressDialog()
                    ViewUtils.showSnackBar(v_container, msg, false)
                }
            })
    }

    fun removePayment4OTC(id: Int) {
        HttpClient.getInstance().removePayment4OTC(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    // Fetches the whole list again instead of dropping the row locally.
                    getMyPayment4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                }
            })
    }

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, PaymentMethodActivity::class.java))
        }
    }
}
