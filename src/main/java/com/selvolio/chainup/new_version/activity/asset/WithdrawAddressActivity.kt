/*
 * Lists one coin's saved withdraw addresses, taken from the account balance response for the
 * symbol passed in the intent, and lets the user pick, delete or add one. The adapter shares the
 * list field, so each load clears and refills that list and then notifies the adapter. Loading
 * runs on every onResume, so an address added in AddAddressActivity appears on return, and a
 * successful delete reloads the same way.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.address.AddressBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.PersonalCenterView
import com.selvolio.chainup.ui.adapter.WithdrawAddressAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.main1.AddAddressActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The saved withdraw addresses of one coin. A tap hands the address back to the withdraw form
 * (request code 2088, extra "address"); a long press deletes it; the title's right icon adds one.
 */
class WithdrawAddressActivity : NewBaseActivity() {

    /**
     * Coin key used to look up addresses and passed on to AddAddressActivity; empty when the
     * intent has no symbol extra.
     */
    var symbol = ""
    val list = arrayListOf<AddressBean.Address>()
    lateinit var adapter: WithdrawAddressAdapter

    companion object {
        const val REQUEST_CODE = 2088

        /**
         * Callers receive the chosen address in onActivityResult under REQUEST_CODE.
         */
        fun enter4Result(activity: Activity, symbol: String) {
            val intent = Intent(activity, WithdrawAddressActivity::class.java)
            intent.putExtra("symbol", symbol)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_address)
        symbol = intent.getStringExtra("symbol") ?: ""
        adapter = WithdrawAddressAdapter(list)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The chosen address goes back as the "address" extra with RESULT_OK, and the
                // screen closes.
                setResult(Activity.RESULT_OK, Intent().putExtra("address", list[position]))
                finish()
            }
        })
        adapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                confirmDelete(list[position])
                // Returning true consumes the long press so it does not also count as a click.
                return true
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.rv_address)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is bound before setEmptyView because the empty layout is inflated into the
        // bound RecyclerView.
        adapter.bindToRecyclerView(recyclerView)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        findViewById<PersonalCenterView>(R.id.title_layout).setListener(object : PersonalCenterView.MyProfileListener {
            override fun onclickHead() {}
            override fun onclickName() {}
            override fun onRealNameCertificat() {}
            // Only the right icon acts; the other profile callbacks do nothing here.
            override fun onclickRightIcon() {
                startActivity(Intent(this@WithdrawAddressActivity, AddAddressActivity::class.java).putExtra("symbol", symbol))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        getAddresses()
    }

    private fun getAddresses() {
        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo>() {
                override fun onHandleSuccess(t: AccountInfo?) {
                    // The list is cleared before the null-safe lookup, so a null response, a
                    // missing coin or a coin without addresses all end in an empty list and the
                    // empty view.
                    list.clear()
                    t?.allCoinMap?.get(symbol)?.withdrawAddressMap?.forEach {
                        // Each entry is copied with its id, address, label and trust type; the id
                        // is what a delete sends.
                        list.add(AddressBean.Address(it.id, it.address, it.label, it.trustType))
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Nothing is removed locally: on success the list is fetched again, and on error the server
     * message is shown and the list is kept.
     */
    private fun confirmDelete(address: AddressBean.Address) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.withdraw_delete_address))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                HttpClient.instance.deleteWithdrawAddress(address.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {
                            DisplayUtil.showSnackBar(window?.decorView, getString(R.string.withdraw_address_deleted), true)
                            getAddresses()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            DisplayUtil.showSnackBar(window?.decorView, msg, false)
                        }
                    })
            }
            .show()
    }
}
