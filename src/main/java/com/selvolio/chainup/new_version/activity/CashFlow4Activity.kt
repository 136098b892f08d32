/*
 * Shows the cash flow entries of one scene passed in the intent. enter2 starts the screen with
 * that scene, onCreate builds the title and the list, and getCashFlow loads the entries once on an
 * IO thread and hands them to the adapter on the main thread. The adapter is given the same list
 * object that getCashFlow later clears and refills, so the rows change in place and only a notify
 * call is needed.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.adapter.CashFlow4Adapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The cash flow entries of one scene ("deposit", "otc_transfer"...), newest first.
 */
class CashFlow4Activity : NewBaseActivity() {

    /**
     * Scene passed in under TYPE; it is empty when the extra is missing, and the request is then
     * sent with an empty scene.
     */
    var type = ""
    var list = arrayListOf<CashFlowBean.Finance>()

    companion object {
        const val TYPE = "type"

        fun enter2(context: Context, type: String) {
            val intent = Intent(context, CashFlow4Activity::class.java)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_flow4)
        type = intent.getStringExtra(TYPE) ?: ""
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = type
        val recyclerView = findViewById<RecyclerView>(R.id.rc_cash_flow)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is handed this same list object, and getCashFlow only clears and refills it
        // before notifying.
        recyclerView.adapter = CashFlow4Adapter(list, type)
        getCashFlow()
    }

    private fun getCashFlow() {
        // Only the scene argument is filled; the other three arguments are empty strings. A failed
        // request goes to NetObserver's default handling, which toasts the message and leaves the
        // list as it was.
        HttpClient.instance.otherTransList4V2("", type, "", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<CashFlowBean>() {
                override fun onHandleSuccess(t: CashFlowBean?) {
                    list.clear()
                    // A null result or a null financeList leaves the list empty after the clear.
                    t?.financeList?.let { list.addAll(it) }
                    findViewById<RecyclerView>(R.id.rc_cash_flow).adapter?.notifyDataSetChanged()
                }
            })
    }
}
