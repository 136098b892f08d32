/*
 * Hosts the main tab screen on BaseTabActivity, supplying four tab labels, four icons, a text
 * color, and tab index 2 as the first tab. onCreate starts the version check, loads user info,
 * touches the SymbolManager singleton, and asynchronously fetches the service phone number into
 * servicePhone. onTabSelected first resets the toolbar icons and then sets the title and icons for
 * the chosen index. onBackPressed needs two presses within two seconds, and the second one clears
 * the login token before closing.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseTabActivity
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.UIUtils
import com.selvolio.chainup.util.UpdateHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseTabActivity() {

    // Time in milliseconds of the last Back press that showed the exit toast. Its start value of 0
    // makes the first press always show the toast.
    var exitTime: Long = 0
    // Stays empty unless the response carries a non-null contact_number.
    private var servicePhone = ""

    // Ignores layoutResID and always inflates activity_main, whatever layout the base class
    // passes.
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_main)
    }

    override fun getFragmentClasses() = arrayOf<Class<Any>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        initListener()
        checkVersion()
        getUserInfo()
        getServicePhone()
        // getInstance is called here only to create the singleton early. Its result is discarded.
        SymbolManager.getInstance()
    }

    private fun getServicePhone() {
        // bindToLifecycle ties the request to this activity's lifecycle. The request runs on the
        // io scheduler and the result is handled on the main thread.
        HttpClient.getInstance().servicePhone
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    if (null != t) {
                        // Both checks are needed because asString throws on a JSON null. A missing
                        // or null field leaves servicePhone unchanged.
                        if (t.has("contact_number") && !t.get("contact_number").isJsonNull) {
                            servicePhone = t.get("contact_number").asString
                        }

                    }
                }
            })
    }

    private fun checkVersion() {
        UpdateHelper(this)
    }

    private fun initListener() {
        iv_end.setOnClickListener {
        }
    }

    // Labels must stay in the same order as getIcons and the onTabSelected indexes: 0 home, 1
    // market, 2 transaction, 3 account.
    override fun getStrings(): Array<String> {
        return arrayOf(
            getString(R.string.mainTab_text_home),
            getString(R.string.mainTab_text_market),
            getString(R.string.mainTab_text_transaction),
            getString(R.string.userinfo_text_account)
        )
    }

    override fun getIcons() = intArrayOf(
        R.drawable.bg_tab_home,
        R.drawable.bg_tab_quotes,
        R.drawable.bg_tab_transaction,
        R.drawable.bg_tab_account
    )

    override fun getTextColor() = R.color.color_tab_text

    // The screen opens on the transaction tab.
    override fun firstPosition() = 2
    override fun isTabCanClick(position: Int): Boolean {

        return true
    }

    override fun onTabSelected(position: Int) {
        super.onTabSelected(position)
        // All toolbar icons are hidden first, so each branch only turns on what it needs. Without
        // this reset, icons from the previously selected tab would stay visible.
        iv_start.visibility = View.GONE
        iv_end.visibility = View.GONE
        tv_end.visibility = View.GONE
        toolbar.visibility = View.VISIBLE

        when (position) {
            0 -> {
                title = getString(R.string.mainTab_text_home)
                // The home tab hides the whole toolbar.
                toolbar.visibility = View.GONE
            }
            1 -> {
                title = getString(R.string.mainTab_text_market)
                iv_start.visibility = View.GONE
                iv_start.setImageResource(R.drawable.ic_setting)
                iv_end.setImageResource(R.drawable.ic_time)
            }
            // The transaction tab keeps all toolbar icons hidden.
            2 -> title = getString(R.string.mainTab_text_transaction)
            3 -> {
                title = getString(R.string.userinfo_text_account)
                iv_start.visibility = View.VISIBLE
                iv_end.visibility = View.VISIBLE
                iv_start.setImageResource(R.drawable.ic_persional_center)
                iv_end.setImageResource(R.drawable.ic_account_setting)
            }
        }
    }

    fun startTransaction(type: Int, symbol: String) {
        // Switches to the transaction tab through the same path as a tab tap.
        onTabClick(2)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code OK for request 11 reloads the user info.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            getUserInfo()
        }

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // For request 0, data must not be null, or the !! throws. A missing type extra gives
            // -1.
            val type = data!!.getIntExtra("type", -1)
            val symbol = data.getStringExtra("key")
            Log.d(TAG, "==========type:$type,symbol:$symbol")
        }
    }

    private fun getUserInfo() {
    }

    override fun onBackPressed() {
        // Example: with exitTime 0, a press at 10000 gives a gap of 10000, which is over 2000, so
        // the toast is shown and exitTime becomes 10000. A press at 11500 gives a gap of 1500, so
        // the activity exits. A press at 12500 instead would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            UIUtils.showToast(getString(R.string.exit_remind))
            exitTime = System.currentTimeMillis()
        } else {
            // Clears the token held by LoginManager before the activity closes.
            LoginManager.getInstance().token = ""
            super.onBackPressed()

            EditText(this)
        }
    }
}
