/*
 * Moves one coin's balance between two accounts and shows both balances in two rows. The account
 * pair comes from the arguments: the bibao flag selects a deposit account, otherwise isOTC picks
 * "otc", "bibi" or "contract". onActivityCreated wires the buttons and sets the row titles, and
 * onResume loads balances from the server (bibao mode draws the values passed in instead). The
 * changeSymbol toggle swaps the rows and reverses the direction every transfer and "all" tap uses.
 * After a successful transfer the matching balance request runs again and redraws the rows.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositTransherBean
import com.selvolio.chainup.bean.OTCGetCoinBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_otctransfer.*

import java.util.ArrayList

/**
 * Argument keys shared by newInstance and onCreate; ARG_ISTRANSFER carries the isOTC mode string
 * and ARG_ISTRANSFER_BIBAO the deposit-mode flag.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_ISTRANSFER = "ISTRANSFER"
private const val ARG_ISTRANSFER_BIBAO = "ISTRANSFERFORBIBAO"
private const val ARG_TOTALBALANCE = "ARG_TOTALBALANCE"
private const val ARG_EXCHANGENORMAL = "ARG_EXCHANGENORMAL"

/**
 * A simple [Fragment] subclass.
 * Use the [OTCTransferFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OTCTransferFragment : Fragment() {


    /**
     * Coin symbol, appended to every displayed balance and sent with every transfer request.
     */
    private var param1: String = ""
    private var param2: Int = 0
    /**
     * Mode string. "contract" loads contract balances and any other value loads OTC balances, but
     * only "otc", "bibi" and "contract" have transfer and "all" behaviour.
     */
    var isOTC = ""
    /**
     * When true, deposit mode overrides isOTC in every branch of this class.
     */
    var bibao = false
    /**
     * Last OTC balance response, kept so the "all" button can fill in the source balance.
     */
    var bean: OTCGetCoinBean? = null
    /**
     * First contract account from the last contract balance response; supplies the account type
     * ids for contract transfers.
     */
    var beanContract: ContractAccountInfoBean? = null
    /**
     * Deposit-account balance text; starts from the arguments and is replaced by changeValue after
     * a deposit transfer.
     */
    var totalBalance = ""
    /**
     * Available exchange balance text in bibao mode; filled in by the "all" button and parsed into
     * exchangeBalance.
     */
    var exchangeNormal = ""
    /**
     * Numeric copy of exchangeNormal, used only for the bibao-mode check that the amount does not
     * exceed it.
     */
    var exchangeBalance: Double = 0.0

    // Whether the transfer direction has been swapped by the user
    var changeSymbol = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // These keys are always written by newInstance, so they are present when the fragment
            // is built through it.
            param1 = it.getString(ARG_PARAM1)
            isOTC = it.getString(ARG_ISTRANSFER)
            bibao = it.getBoolean(ARG_ISTRANSFER_BIBAO, false)
            totalBalance = it.getString(ARG_TOTALBALANCE)
            exchangeNormal = it.getString(ARG_EXCHANGENORMAL)
            param2 = it.getInt(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otctransfer, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The two checks are independent. Outside bibao mode balances come from the server. In
        // bibao mode nothing is fetched and the rows are drawn from stored values.
        if (LoginManager.getInstance().isLogined() && !bibao) {
            when (isOTC) {
                "contract" -> {
                    getAccount4Contract()
                }
                else ->{
                    accountGetCoin4OTC(param1)
                }
            }
        }
        if(LoginManager.getInstance().isLogined() && bibao){
            initView4Bibao()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before onResume, so titles are set and the "bibi" rows swapped before any balance
        // response arrives.
        setSelectOnclick()
        if (bibao) {
            changeBibaoAccount()
        } else {
            // "otc" keeps the layout's titles. "bibi" swaps the layout's two rows once via
            // changeAccount, which flips title and content together.
            when (isOTC) {
                "contract" -> {
                    changeContractAccount()
                }
                "bibi" -> {
                    changeAccount()
                }
            }
        }

    }

    fun setSelectOnclick() {
        // Empty input is ignored. The amount string goes to the server as typed, except in bibao
        // mode, where it must also parse as a number.
        fragment_otc_transfer_btn.setOnClickListener {
            val amount = fragment_otc_transfer_edittext.text.toString().trim()
            if (TextUtils.isEmpty(amount)){
                return@setOnClickListener
            }
            if(bibao){
                // A non-numeric amount silently ends the tap. For example, exchangeBalance 5.0
                // with amount "6" shows the toast and sends nothing.
                if(exchangeBalance<(amount.toDoubleOrNull() ?: return@setOnClickListener)){
                    ToastUtils.showToast("可用余额不足")
                    return@setOnClickListener
                }
                transher4Deposit(amount, param1)
            }else{
                // The account ids "1" and "2" are sent in opposite orders in "otc" and "bibi", and
                // changeSymbol reverses each, so the same displayed direction maps to the same
                // pair.
                when (isOTC) {
                    "otc" -> {
                        if (changeSymbol) {
                            transher4OTC("1", "2", amount, param1)
                        } else {
                            transher4OTC("2", "1", amount, param1)
                        }
                    }
                    "bibi" -> {
                        if (changeSymbol) {
                            transher4OTC("2", "1", amount, param1)
                        } else {
                            transher4OTC("1", "2", amount, param1)
                        }
                    }
                    "contract" -> {
                        // Account types come from beanContract; before the first contract response
                        // both are "" and are sent as such.
                        if (changeSymbol) {
                            val fromType = beanContract?.contractAccountType ?: ""
                            val toType = beanContract?.walletAccountType ?: ""
                            accountCapitalTransfer(fromType, toType, amount, param1)
                        } else {
                            val fromType = beanContract?.walletAccountType ?: ""
                            val toType = beanContract?.contractAccountType ?: ""
                            accountCapitalTransfer(fromType, toType, amount, param1)
                        }
                    }
                }
            }

        }
        // Flipping only swaps the visible rows and the flag; no balance is fetched, so later
        // transfers and "all" read the flag.
        fragment_otc_transfer_change_account.setOnClickListener {
            if(bibao){
                return@setOnClickListener
            }
            changeSymbol = !changeSymbol
            changeAccount()
        }
        // Fills the amount field with the balance of the current source account: the first row
        // after any swap.
        fragment_otc_transfer_all_btn.setOnClickListener {
            if(bibao){
                fragment_otc_transfer_edittext.setText(exchangeNormal)
            }else{
                when (isOTC) {
                    "otc" -> {
                        if (changeSymbol) {
                            fragment_otc_transfer_edittext.setText(bean?.exNormal)
                        } else {
                            fragment_otc_transfer_edittext.setText(bean?.otcNormal)
                        }
                    }
                    "bibi" -> {
                        if (changeSymbol) {
                            fragment_otc_transfer_edittext.setText(bean?.otcNormal)
                        } else {
                            fragment_otc_transfer_edittext.setText(bean?.exNormal)
                        }
                    }
                    "contract" -> {
                        if (!changeSymbol) {
                            fragment_otc_transfer_edittext.setText(beanContract?.walletBalance)
                        } else {
                            fragment_otc_transfer_edittext.setText(beanContract?.canUseBalance.toString())
                        }
                    }
                }
            }


        }
    }

    /**
     * Moves amount between two accounts given by id, then clears the field and reloads OTC
     * balances. The call is not tracked by any disposable.
     */
    fun transher4OTC(fromAccount: String, toAccount: String, amount: String, coinSymbol: String) {
        HttpClient.instance.transher4OTC(fromAccount, toAccount, amount, coinSymbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    fragment_otc_transfer_edittext?.setText("")
                    accountGetCoin4OTC(param1)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    fun changeValue(bean: DepositTransherBean) {
        exchangeBalance = BigDecimalUtils.showSNormal(bean.exchangeBalance).toDouble()
        exchangeNormal = BigDecimalUtils.showSNormal(bean.exchangeBalance)
        totalBalance = BigDecimalUtils.showSNormal(bean.depositBalance)
        fragment_otc_transfer_first_content?.text = "${BigDecimalUtils.showSNormal(bean.exchangeBalance)}${param1}"
        fragment_otc_transfer_second_content?.text = "${BigDecimalUtils.showSNormal(bean.depositBalance)}${param1}"
    }

    /**
     * Transfers amount into the deposit account; the field is cleared even when the response body
     * is null, while balances update only when it is not.
     */
    fun transher4Deposit(amount: String, coinSymbol: String) {
        HttpClient.instance.getDepositTransfer(amount, coinSymbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<DepositTransherBean>() {
                override fun onHandleSuccess(t: DepositTransherBean?) {
                    fragment_otc_transfer_edittext?.setText("")
                    if (t == null) {
                        return
                    }
                    changeValue(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }


    /**
     * Uses only the argument or last-response values. If exchangeNormal is empty, exchangeBalance
     * stays 0.0, so any positive amount fails the balance check in the transfer listener.
     */
    fun initView4Bibao() {
        if(!TextUtils.isEmpty(exchangeNormal))
            exchangeBalance = exchangeNormal.toDouble()
        fragment_otc_transfer_change_account.setImageDrawable(ContextCompat.getDrawable(context!!, R.mipmap.ic_transfer_deposit))
        fragment_otc_transfer_first_content.text = "${exchangeNormal}${param1}"
        fragment_otc_transfer_second_content.text = "${totalBalance}${param1}"
        fragment_otc_transfer_total_normal.text = "${exchangeNormal}${param1}"
    }

    /**
     * Draws OTC balances into the rows in the order changeSymbol selects; "contract" and unknown
     * modes change nothing here.
     */
    private fun initData(t: OTCGetCoinBean) {
        // The response may arrive after the screen has gone away
        if (activity == null || (activity?.isFinishing ?: return) || (activity?.isDestroyed ?: return) || !isAdded || fragment_otc_transfer_first_content == null) {
            return
        }
        // In both modes the total label shows the first row's balance, which is the transfer's
        // source, e.g. "otc" unswapped shows otcNormal.
        when (isOTC) {
            "otc" -> {
                if (changeSymbol) {
                    fragment_otc_transfer_first_content.text = "${t.exNormal}${t.coinSymbol}"
                    fragment_otc_transfer_second_content.text = "${t.otcNormal}${t.coinSymbol}"
                    fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${t.exNormal}${t.coinSymbol}"
                } else {
                    fragment_otc_transfer_first_content.text = "${t.otcNormal}${t.coinSymbol}"
                    fragment_otc_transfer_second_content.text = "${t.exNormal}${t.coinSymbol}"
                    fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${t.otcNormal}${t.coinSymbol}"
                }
            }
            "bibi" -> {
                if (changeSymbol) {
                    fragment_otc_transfer_first_content.text = "${t.otcNormal}${t.coinSymbol}"
                    fragment_otc_transfer_second_content.text = "${t.exNormal}${t.coinSymbol}"
                    fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${t.otcNormal}${t.coinSymbol}"


                } else {
                    fragment_otc_transfer_first_content.text = "${t.exNormal}${t.coinSymbol}"
                    fragment_otc_transfer_second_content.text = "${t.otcNormal}${t.coinSymbol}"
                    fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${t.exNormal}${t.coinSymbol}"

                }
            }
        }
    }

    /**
     * The first row is the wallet balance and the second is the usable contract balance. The rows
     * are swapped when changeSymbol is set, matching the swapped titles.
     */
    fun initContractAccount(bean: ContractAccountInfoBean) {
        if (fragment_otc_transfer_first_content == null) {
            return
        }
        fragment_otc_transfer_first_content.text = "${if (changeSymbol) bean.canUseBalance else bean.walletBalance}${param1}"
        fragment_otc_transfer_second_content.text = "${if (changeSymbol) bean.walletBalance else bean.canUseBalance}${param1}"
        // The total label is only rewritten when swapped; unswapped it keeps its previous text.
        if (changeSymbol) {
            fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${fragment_otc_transfer_first_content.text}"
        }
    }

    /**
     * Snapshots all four texts before posting, so the swap uses the values as they were at the
     * tap. The cast throws if the context is not an Activity. The total label ends up with the new
     * first row's content.
     */
    fun changeAccount() {
        val firstType = fragment_otc_transfer_first_title.text
        val firstContent = fragment_otc_transfer_first_content.text
        val secondType = fragment_otc_transfer_second_title.text
        val secondContent = fragment_otc_transfer_second_content.text
        (context as Activity).runOnUiThread {
            fragment_otc_transfer_first_title.text = secondType
            fragment_otc_transfer_first_content.text = secondContent
            fragment_otc_transfer_second_title.text = firstType
            fragment_otc_transfer_second_content.text = firstContent
            fragment_otc_transfer_total_normal.text = "${getString(R.string.otc_all_num)}${fragment_otc_transfer_first_content.text}"
        }
    }

    /**
     * Sets the titles only; bibao balances are drawn later by initView4Bibao and changeValue.
     */
    fun changeBibaoAccount() {
        fragment_otc_transfer_first_title.text = getString(R.string.otc_bibi_account)
        fragment_otc_transfer_second_title.text = getString(R.string.deposit_bibao_account)
    }

    /**
     * The contract title is a literal string rather than a string resource.
     */
    fun changeContractAccount() {
        fragment_otc_transfer_first_title.text = getString(R.string.otc_bibi_account)
        fragment_otc_transfer_second_title.text = "合约账户"
    }

    /**
     * Loads OTC and exchange balances for coin, stores them in bean for the "all" button, and
     * redraws through initData; a null body leaves everything as it was.
     */
    fun accountGetCoin4OTC(coin: String) {
        HttpClient.instance.accountGetCoin4OTC(coin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCGetCoinBean>() {
                override fun onHandleSuccess(t: OTCGetCoinBean?) {
                    if (t == null) {
                        return
                    }
                    bean = t
                    initData(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }


            })
    }

    /**
     * Moves amount between contract-related account types, then reloads contract balances; unlike
     * the other transfers it leaves the amount field as typed.
     */
    fun accountCapitalTransfer(fromType: String, toType: String, amount: String, bond: String) {
        HttpClient.instance.capitalTransfer4Contract(fromType, toType, amount, bond)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {

                    getAccount4Contract()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * Loads the contract accounts and keeps only the first; an empty or null list leaves
     * beanContract and the rows unchanged.
     */
    fun getAccount4Contract() {
        HttpClient.instance.getAccountBalance4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<ContractAccountInfoBean>>() {
                override fun onHandleSuccess(t: ArrayList<ContractAccountInfoBean>?) {
                    if (t == null || t.size <= 0) {
                        return
                    }
                    beanContract = t[0]
                    initContractAccount(t[0])
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment OTCTransferFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int, isOTC: String,isBibao: Boolean, totalBalance: String, exchangeNormal: String) =
            OTCTransferFragment().apply {
                // Every argument key read in onCreate is written here, so a fragment built through
                // newInstance always has them.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_TOTALBALANCE, totalBalance)
                    putString(ARG_EXCHANGENORMAL, exchangeNormal)
                    putString(ARG_ISTRANSFER, isOTC)
                    putBoolean(ARG_ISTRANSFER_BIBAO, isBibao)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }
}
