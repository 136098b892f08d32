/*
 * Coin picker started for a result. enter2 starts it with a type under request code 321. onCreate
 * shows an empty list, requests the account balance and fills coins from allCoinMap, filtered by
 * that type. A tapped row is returned as selected_coin with RESULT_OK, and the screen closes. The
 * adapter is built on the coins list itself, so the response only refills it and calls notify.
 */
package com.selvolio.chainup.new_version.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Lists the account's coins (for "withdraw" only those that can be withdrawn, for "deposit" those
 * that can be deposited); the tapped one goes back as "selected_coin" under request code 321.
 */
class SelectCoinActivity : NewBaseActivity() {

    /**
     * withdraw keeps the coins with withdrawOpen 1, deposit keeps those with depositOpen 1, and
     * any other value, including an empty one, keeps every coin.
     */
    var type = ""
    val coins = arrayListOf<String>()

    companion object {
        const val TYPE = "type"
        const val REQUEST_CODE = 321

        fun enter2(activity: Activity, type: String) {
            val intent = Intent(activity, SelectCoinActivity::class.java)
            intent.putExtra(TYPE, type)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coin)
        type = intent.getStringExtra(TYPE) ?: ""
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_coin, coins) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.tv_coin_name, item)
            }
        }
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // position indexes coins directly, which matches the rows because the adapter
                // shows that same list.
                setResult(Activity.RESULT_OK, Intent().putExtra("selected_coin", coins[position]))
                finish()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.rv_coin)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo>() {
                override fun onHandleSuccess(t: AccountInfo?) {
                    // Cleared first so that each response replaces the list; a null result or a
                    // null map leaves it empty.
                    coins.clear()
                    // The order follows the order of allCoinMap's values.
                    t?.allCoinMap?.values?.filter {
                        when (type) {
                            "withdraw" -> it.withdrawOpen == 1
                            "deposit" -> it.depositOpen == 1
                            else -> true
                        }
                    }?.forEach { coins.add(it.coinName) }
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
