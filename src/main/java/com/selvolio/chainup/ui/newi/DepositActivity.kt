/*
 * Shows the deposit records for one coin symbol passed as a launch extra. onCreate loads the coin
 * icon and name once. onResume fetches the details again each time the screen resumes, but only
 * for a logged-in user. Each successful fetch builds a new DepositDetailAdapter from the
 * response's depositList.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositDetailBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.DepositDetailAdapter
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_deposit.*

class DepositActivity : NewBaseActivity() {

    var symbol: String = ""

    var adapter: DepositDetailAdapter? = null

    companion object {
        const val SYMBOL_DEPOSIT = "symbol"

        fun newIntent(context: Context, symbol: String) {
            val intent = Intent(context, DepositActivity::class.java)
            intent.putExtra(SYMBOL_DEPOSIT, symbol)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        // A null intent or a missing extra leaves symbol as "", and that empty value is also used
        // for the icon and the request.
        symbol = intent?.getStringExtra(SYMBOL_DEPOSIT) ?: ""

        GlideUtils.loadCoinIcon(this, symbol, iv_coin)
        tv_coin_name.text = symbol

    }

    override fun onResume() {
        super.onResume()
        // When no user is logged in, no request is made and rv_deposit keeps whatever it showed
        // before.
        if (LoginManager.getInstance().isLogined) getDepositDetail()
    }


    // Called after each successful fetch, so every resume replaces the adapter. The empty view
    // covers an empty depositList. Nested scrolling is turned off on the list.
    fun initView(bean: DepositDetailBean) {
        adapter = DepositDetailAdapter(bean.depositList)
        rv_deposit.layoutManager = LinearLayoutManager(this)
        adapter?.bindToRecyclerView(rv_deposit)
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_deposit?.adapter = adapter
        rv_deposit?.isNestedScrollingEnabled = false
    }

    fun getDepositDetail() {
        showProgressDialog()
        HttpClient.instance.getDetail4Deposit(symbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<DepositDetailBean>() {
                override fun onHandleSuccess(t: DepositDetailBean?) {
                    cancelProgressDialog()
                    // A null body only dismisses the dialog and leaves the list unchanged.
                    t?.let { initView(it) }

                }

                // This overrides the variant that takes an error code; the dialog is dismissed and
                // only the message is shown.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }

            })

    }
}
