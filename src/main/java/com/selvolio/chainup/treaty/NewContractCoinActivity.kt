/*
 * Shows the OTC coin list with the passed-in coin marked and hands the tapped coin back to the
 * caller. enter2 starts the screen for a result with the current coin under "selected_coin".
 * onCreate marks that coin, and a row tap returns the row's coin name under the same key with
 * RESULT_OK.
 */
package com.selvolio.chainup.treaty

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.treaty.adapter.ChooesCoinadapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * Picks an OTC coin (the current one marked); the choice goes back as "selected_coin" (request 1125).
 */
class NewContractCoinActivity : NewBaseActivity() {

    companion object {
        /**
         * The caller's onActivityResult must match this request code before it reads the
         * "selected_coin" extra.
         */
        const val REQUEST_CODE = 1125

        fun enter2(activity: Activity, coin: String) {
            val intent = Intent(activity, NewContractCoinActivity::class.java)
            intent.putExtra("selected_coin", coin)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_contract_coin)
        val selected = intent.getStringExtra("selected_coin") ?: ""
        val coins = DataManager.getCoins4OTC()
        // Sets the flag on every coin, so only coins whose name equals the passed-in one stay
        // marked and any earlier mark is cleared.
        coins.forEach { it.isSelected = it.name == selected }
        val adapter = ChooesCoinadapter(coins)
        val list = findViewById<RecyclerView>(R.id.rv_coin)
        list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(list)
        adapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selected_coin", coins[position].name))
            finish()
        }
        // Leaving by back sets no result, so the caller gets Android's default RESULT_CANCELED
        // with no coin.
        findViewById<android.view.View>(R.id.iv_back)?.setOnClickListener { finish() }
    }
}
