/*
 * Moves funds for one coin between a wallet account and a contract account, showing both balances
 * and letting the user choose the direction. onCreate sets the row titles and the click listeners.
 * onResume calls getAccount4Contract, which keeps the first balance entry in beanContract and
 * draws it through initContractAccount. The changeSymbol flag records which account sits in the
 * top row. The swap button flips it and exchanges the rows, the transfer button reads it to order
 * fromType and toType, and a successful transfer fetches the balances again.
 */
package com.selvolio.chainup.treaty

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_contract_tranfer.*

class ContractTranferActivity : NewBaseActivity() {

    // When true the contract account is shown first and is the transfer source; when false the
    // wallet is the source.
    var changeSymbol = false
    // First entry of the latest balance response; null until a fetch succeeds, and until then
    // transfers send empty account types.
    var beanContract: ContractAccountInfoBean? = null
    var symbolNum = ""
    // Kept when the starting intent has no "coin" extra.
    var coin = "BTC"

    companion object {
        /**
         * Opens this screen for the given coin, passed as the "coin" extra that onCreate reads.
         */
        fun enter2(context: Context,coin: String) {
            var intent = Intent()
            intent.setClass(context, ContractTranferActivity::class.java)
            intent.putExtra("coin", coin)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_tranfer)
        coin = intent.getStringExtra("coin") ?: coin
        changeContractAccount()
        setSelectOnclick()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads balances each time the screen comes back
        // to the front.
        getAccount4Contract()
    }

    fun changeContractAccount() {
        fragment_otc_transfer_first_title.text = getString(R.string.otc_bibi_account)
        fragment_otc_transfer_second_title.text = getString(R.string.contract_account)
    }

    fun setSelectOnclick() {
        fragment_otc_transfer_btn.setOnClickListener {
            val s = fragment_otc_transfer_edittext.text.toString()
            val trim = s.trim()
            // Blank or whitespace-only input sends nothing; any other trimmed text is sent as the
            // amount with no numeric check.
            if (TextUtils.isEmpty(trim)) return@setOnClickListener
            if (changeSymbol) { //当前显示是：合约账户数量
                // Contract shown on top, so funds go from the contract account to the wallet.
                accountCapitalTransfer(beanContract?.contractAccountType?:"", beanContract?.walletAccountType?:"", trim,coin)
            } else {
                accountCapitalTransfer(beanContract?.walletAccountType?:"", beanContract?.contractAccountType?:"", trim,coin)
            }
        }

        fragment_otc_transfer_change_account.setOnClickListener {
            changeSymbol = !changeSymbol
            // The input is cleared so that an amount typed for one source is not sent from the
            // other.
            fragment_otc_transfer_edittext.setText("")
            changeAccount()
        }

        fragment_otc_transfer_all_btn.setOnClickListener {
            if (changeSymbol) { //当前显示是：合约账户数量
                // Fills in the balance of whichever account is currently the source.
                fragment_otc_transfer_edittext.setText(beanContract?.canUseBalance.toString())
            } else {//当前显示是：币账户数量
                fragment_otc_transfer_edittext.setText(beanContract?.walletBalance)
            }
        }

    }

    fun initContractAccount(bean: ContractAccountInfoBean) {
        if (changeSymbol) { //当前显示是：合约账户数量
            // Each row gets the balance plus the coin, for example "2" and "BTC" give "2BTC", with
            // the source account's balance in the first row.
            fragment_otc_transfer_first_content.text = bean.canUseBalance + coin
            fragment_otc_transfer_second_content.text = bean.walletBalance + coin
        } else {
            fragment_otc_transfer_first_content.text = bean.walletBalance + coin
            fragment_otc_transfer_second_content.text = bean.canUseBalance + coin
        }
        // The total label always repeats the first row, which is the source balance.
        fragment_otc_transfer_total_normal.text =
            getString(R.string.otc_all_num) + fragment_otc_transfer_first_content.text
    }

    fun changeAccount() {
        // All four texts are read before any is written, so each row takes the other's old values.
        // For example, wallet "5BTC" on top and contract "2BTC" below end with the contract on
        // top.
        val tt = fragment_otc_transfer_first_title.text
        val tc = fragment_otc_transfer_first_content.text
        val bt = fragment_otc_transfer_second_title.text
        val bc = fragment_otc_transfer_second_content.text

        runOnUiThread(Runnable {
            fragment_otc_transfer_first_title.text = bt
            fragment_otc_transfer_first_content.text = bc
            fragment_otc_transfer_second_title.text = tt
            fragment_otc_transfer_second_content.text = tc
            fragment_otc_transfer_total_normal.text =
                getString(R.string.otc_all_num) + fragment_otc_transfer_first_content.text
        })
    }

    /*
账户划转
 */
    fun accountCapitalTransfer(fromType: String, toType: String, amount: String,bond: String) {
        // On success the balances are fetched again and the input cleared; on error the server
        // message is shown as a toast.
        HttpClient.instance.capitalTransfer4Contract(fromType, toType, amount,bond)
            .subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {

                override fun onHandleSuccess(t: Any?) {
                    getAccount4Contract()
                    fragment_otc_transfer_edittext.setText("")
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    /*
    合约账户余额
     */
    fun getAccount4Contract() {
        HttpClient.instance.getAccountBalance4Contract().subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<ContractAccountInfoBean>>() {

                override fun onHandleSuccess(t: ArrayList<ContractAccountInfoBean>?) {
                    t?.run {
                        // Only the first account entry is used; a null or empty list leaves the
                        // previous balances on screen.
                        if (t.size > 0) {
                            beanContract = t[0]
                            initContractAccount(t[0])
                        }
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
