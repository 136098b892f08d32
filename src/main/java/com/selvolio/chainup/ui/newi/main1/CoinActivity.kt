/*
 * Coin picker opened for a result. onCreate reads the current coin and hasAll from the intent,
 * then fills coins from the keys of allCoinMap in the accountBalance answer, with an empty entry
 * first when hasAll is set. The row whose value equals selectedCoin is shown selected; a tap
 * returns that row's value and position with RESULT_OK and closes the screen.
 */
package com.selvolio.chainup.ui.newi.main1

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
 * Picks a coin of the account (first, when hasAll is set, "all coins"); the choice goes back as
 * "selected_coin" (empty for all) and its row as "selected_id".
 */
class CoinActivity : NewBaseActivity() {

    /**
     * Empty means all coins, the same value the leading empty row holds.
     */
    var selectedCoin = ""
    var hasAll = false
    val coins = arrayListOf<String>()

    companion object {
        // Callers match this request code in onActivityResult to recognize the picker's reply.
        const val REQUEST_CODE = 3211

        /** position is the row chosen last time; isCashFlow is kept in the intent, nothing here reads it. */
        fun enter4Result(activity: Activity, selectedCoin: String, hasAll: Boolean, position: Int, isCashFlow: Boolean) {
            val intent = Intent(activity, CoinActivity::class.java)
            intent.putExtra("selected_coin", selectedCoin)
            intent.putExtra("has_all", hasAll)
            intent.putExtra("selected_id", position)
            intent.putExtra("is_cash_flow", isCashFlow)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coin)
        selectedCoin = intent.getStringExtra("selected_coin") ?: ""
        hasAll = intent.getBooleanExtra("has_all", false)
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_coin, coins) {
            override fun convert(helper: BaseViewHolder, item: String) {
                // An empty item is the all-coins row and shows the select_all_coin text instead.
                helper.setText(R.id.tv_coin_name, if (item.isEmpty()) getString(R.string.select_all_coin) else item)
                helper.getView<View>(R.id.tv_coin_name).isSelected = item == selectedCoin
            }
        }
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // selected_id is the row index, so with hasAll the first real coin is 1, not 0.
                setResult(Activity.RESULT_OK, Intent().putExtra("selected_coin", coins[position]).putExtra("selected_id", position))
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
                    // Cleared before filling so a repeated answer does not duplicate rows; with a
                    // null answer only the empty all row remains, and only when hasAll is set.
                    coins.clear()
                    if (hasAll) coins.add("")
                    t?.allCoinMap?.keys?.forEach { coins.add(it) }
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
