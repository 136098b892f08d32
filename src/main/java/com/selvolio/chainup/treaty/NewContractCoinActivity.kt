package com.selvolio.chainup.treaty

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_new_contract_coin.*

/**
 * Chooses one of the OTC coins; the current one is marked. The choice goes back as "selected_coin"
 * to request 1125.
 */
class NewContractCoinActivity : NewBaseActivity() {

    companion object {
        const val REQUEST_CODE = 1125

        fun enter2(activity: Activity, coin: String) {
            activity.startActivityForResult(Intent(activity, NewContractCoinActivity::class.java).putExtra("selected_coin", coin), REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_contract_coin)
        val current = intent.getStringExtra("selected_coin") ?: ""
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_language_adapter, DataManager.getMarkets4OTC()) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.item_change_payment_name, item)
                helper?.setGone(R.id.item_change_payment_status, item == current)
            }
        }
        rv_coin.layoutManager = LinearLayoutManager(this)
        rv_coin.adapter = adapter
        adapter.setOnItemClickListener { a, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selected_coin", a.data[position] as String))
            finish()
        }
    }
}
