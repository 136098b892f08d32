/*
 * Reads the direction and coin from the intent, shows the source and target account names, and
 * sends one transfer request on confirm. fromSpot is the only state the swap button changes.
 * transfer() turns fromSpot and transferFrom into numeric account codes and picks the contract or
 * OTC endpoint, matching what showDirection displays. The request runs on the io scheduler and its
 * result is handled on the main thread, where success shows a toast and closes the screen.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

const val TRANSFER_OTC = "transfer_otc"
const val TRANSFER_CONTRACT = "transfer_contract"
const val TRANSFER_BIBI = "transfer_bibi"

/**
 * Moves a coin between the spot account and the OTC or contract account. transfer_from names the
 * account the screen was opened from ("transfer_bibi": spot to OTC, "transfer_otc": OTC to spot,
 * "transfer_contract": spot to contract); the swap icon turns the direction round.
 */
class NewVersionTransferActivity : NewBaseActivity() {

    var transferFrom = TRANSFER_BIBI
    var coinSymbol = ""
    /** True while the coin goes out of the spot account. */
    var fromSpot = true

    companion object {
        const val TRANSFER_FROM = "transfer_from"
        const val COIN_SYMBOL = "coinSymbol"

        fun enter2(context: Context, transfer_from: String, coinSymbol: String) {
            val intent = Intent(context, NewVersionTransferActivity::class.java)
            intent.putExtra(TRANSFER_FROM, transfer_from)
            intent.putExtra(COIN_SYMBOL, coinSymbol)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version_transfer)
        // A missing extra falls back to spot-to-OTC. Later code tests only for TRANSFER_OTC and
        // TRANSFER_CONTRACT, so any other value behaves like transfer_bibi.
        transferFrom = intent.getStringExtra(TRANSFER_FROM) ?: TRANSFER_BIBI
        coinSymbol = intent.getStringExtra(COIN_SYMBOL) ?: ""
        // Only transfer_otc starts with the coin leaving the other account. transfer_bibi and
        // transfer_contract both start from spot.
        fromSpot = transferFrom != TRANSFER_OTC
        findViewById<TextView>(R.id.tv_coin_name).text = coinSymbol
        showDirection()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_swap).setOnClickListener {
            fromSpot = !fromSpot
            showDirection()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { transfer() }
    }

    /**
     * Any value other than transfer_contract names the OTC account.
     */
    private fun otherAccountName(): String =
        getString(if (transferFrom == TRANSFER_CONTRACT) R.string.assets_contract_account else R.string.assets_otc_account)

    private fun showDirection() {
        val spot = getString(R.string.assets_spot_account)
        findViewById<TextView>(R.id.tv_from).text = if (fromSpot) spot else otherAccountName()
        findViewById<TextView>(R.id.tv_to).text = if (fromSpot) otherAccountName() else spot
    }

    private fun transfer() {
        // Only emptiness is checked. The trimmed text is passed to the request unchanged, so no
        // number format is enforced here.
        val amount = findViewById<EditText>(R.id.et_amount).text.toString().trim()
        if (amount.isEmpty()) {
            ToastUtils.showToast(getString(R.string.transfer_tip_amount))
            return
        }
        // "1" is the spot account; "2" the OTC one and "4" the contract one.
        val other = if (transferFrom == TRANSFER_CONTRACT) "4" else "2"
        // Example: opened with transfer_contract and swapped once, fromSpot is false, so from is
        // "4" and to is "1". Unswapped, it would be "1" to "4".
        val from = if (fromSpot) "1" else other
        val to = if (fromSpot) other else "1"
        val request = if (transferFrom == TRANSFER_CONTRACT) {
            HttpClient.instance.capitalTransfer4Contract(from, to, amount, coinSymbol)
        } else {
            HttpClient.instance.transher4OTC(from, to, amount, coinSymbol)
        }
        // Only onHandleSuccess is overridden here, so this code closes the screen only after a
        // successful reply.
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    ToastUtils.showToast(getString(R.string.transfer_tip_success))
                    finish()
                }
            })
    }
}
