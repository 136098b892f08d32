/*
 * Shows the recharge address for the coin named by the "symbol" extra. initView sets the title and
 * reminder text, then getAddress fetches the address on an IO thread. Back on the main thread, the
 * address goes into tv_code, and createCode draws an image of it into iv_address. The options menu
 * opens RechargeRecordActivity for the same symbol.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem

import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recharge_address.*

class RechargeAddressActivity : BaseActivity() {

    // Set in initView to the extra, or to "" when it is missing, so the menu handler can still
    // read it after the early return.
    lateinit var symbol: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_address)
        setTitle(getString(R.string.title_recharge_address))
        initView()
    }

    private fun initView() {
        symbol = intent.getStringExtra("symbol") ?: ""
        // With no symbol, the screen keeps the plain title, fetches nothing, and the copy button
        // gets no listener.
        if (TextUtils.isEmpty(symbol)) {
            return
        }
        setTitle("$symbol ${getString(R.string.recharge).toLowerCase()}")
        // Every "BTC" in the reminder text is replaced by the symbol in upper case, so symbol
        // "eth" puts "ETH" in its place.
        tv_remind.text = getString(R.string.recharge_remind).replace("BTC", symbol.toUpperCase())
        getAddress(symbol)
        tv_copy.setOnClickListener {
            Utils.copyString(tv_code)
        }
    }

    private fun getAddress(coin_symbol: String) {
        // bindToLifecycle ties the subscription to this activity's lifecycle, so the request ends
        // with the screen instead of updating views afterwards.
        HttpClient.getInstance()
                .getRechargeAddress(coin_symbol)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        // Only a non-null body reaches the views, and the address is read from its
                        // "coin_address" field.
                        t?.let {
                            val address = it.get("coin_address").asString
                            tv_code.text = address
                            createCode(address)
                        }
                    }
                })
    }


    private fun createCode(codeStr: String) {
        if (TextUtils.isEmpty(codeStr)) return
        // The image is sized to the width and height iv_address has when the response arrives.
        var codeBitmap = BitmapUtils.generateBitmap(codeStr, iv_address.width, iv_address.height)
        iv_address.setImageBitmap(codeBitmap)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_rechage_record) {
            val intent = Intent(this, RechargeRecordActivity::class.java)
            // symbol is "" here when the extra was missing.
            intent.putExtra("symbol", symbol)
            jumpToActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
