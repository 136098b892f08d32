/*
 * Deposit screen for one coin. enter2 passes the coin name, and onCreate wires the back, copy and
 * record buttons. getChargeAddress then loads the deposit address once and fills both the address
 * text and a 400 by 400 QR bitmap of it. The copy button reads whatever tv_address holds at the
 * moment it is pressed, so before the address arrives it copies the layout's initial text.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.RechargeRecordActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Deposit of one coin: its deposit address as text and QR code, a copy button and the coin's
 * deposit records.
 */
class RechargeActivity : NewBaseActivity() {

    var coinName = ""

    companion object {
        const val COIN_NAME = "coinName"

        fun enter2(context: Context, coinName: String) {
            val intent = Intent(context, RechargeActivity::class.java)
            intent.putExtra(COIN_NAME, coinName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        // Empty when the extra is missing; it is still used for the title, the address request and
        // the record screen.
        coinName = intent.getStringExtra(COIN_NAME) ?: ""
        findViewById<TextView>(R.id.tv_coin_name).text = coinName
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            Utils.copyString(findViewById<TextView>(R.id.tv_address))
        }
        findViewById<TextView>(R.id.tv_record).setOnClickListener {
            val intent = Intent(this, RechargeRecordActivity::class.java)
            // The record screen reads the coin under the key symbol.
            intent.putExtra("symbol", coinName)
            jumpToActivity(intent)
        }
        getChargeAddress()
    }

    private fun getChargeAddress() {
        HttpClient.instance.getChargeAddress(coinName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    // When there is no data or no addressStr field, nothing is shown. Failed
                    // requests fall to NetObserver's default toast.
                    val address = t?.get("addressStr")?.asString ?: return
                    findViewById<TextView>(R.id.tv_address).text = address
                    findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(BitmapUtils.generateBitmap(address, 400, 400))
                }
            })
    }
}
