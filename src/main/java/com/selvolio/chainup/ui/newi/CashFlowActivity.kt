/*
 * Shows a list of cash-flow records fetched from the server and filtered by coin, transaction
 * scene and time range. onCreate reads the launch extras into the filter fields and then requests
 * records with empty start and end times. The title's right icon calls
 * NewCashFlowActivity.newIntent, passing the current scene and coin only when this screen was
 * opened in alone mode. onActivityResult replaces all four filters from the returned intent and
 * requests again. Each successful response replaces beanList and puts a new adapter on rv_records.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.widget.ImageView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.CashFlowAdapter
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cash_flow.*

class CashFlowActivity : NewBaseActivity() {

    var fragments = ArrayList<Fragment>(3)
    var tabTitles = arrayListOf<String>()
    var selectedCoin: String = ""
    var transactionScene: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var isAlone: Boolean = false
    var curPosition: Int = 0
    var selectionPosition: Int = 0
    var data: Intent? = null
    var beanList = ArrayList<CashFlowBean.Finance>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(this)
        setContentView(R.layout.activity_cash_flow)
        initView()
        getData()
        // getData must run first so that selectedCoin and transactionScene hold the extras;
        // startTime and endTime are still empty here.
        getOtherRecord(selectedCoin, transactionScene, startTime, endTime)
        v_title.findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            // isAlone is true only when the screen was started through the three-argument
            // newIntent.
            if (isAlone) {
                NewCashFlowActivity.newIntent(this, transactionScene, selectedCoin)
            } else {
                NewCashFlowActivity.newIntent(this)
            }
        }
    }



    fun getData() {
        if (intent != null) {
            selectedCoin = intent.getStringExtra(SELECTCOIN)
            transactionScene = intent.getStringExtra(SELECTKEY)
            isAlone = intent.getBooleanExtra(IS_ALONE_TYPE, false)
        }

    }

    private fun initView() {
    }


    // Any non-null result is read, whatever requestCode or resultCode is. The four filter fields
    // are overwritten together before the list is requested again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.data = data;
        if (data!=null){
            startTime = data.getStringExtra("cash_flow_begin_time")
            endTime = data.getStringExtra("cash_flow_end_time")
            selectedCoin = data.getStringExtra("selected_coin")
            transactionScene = data.getStringExtra("cash_flow_choose_type")
            getOtherRecord(selectedCoin, transactionScene, startTime, endTime)
        }
    }

    // Each call shows the progress dialog, and both callbacks dismiss it. The request runs on the
    // IO scheduler and its result arrives on the main thread, where the callbacks change views.
    fun getOtherRecord(symbol: String, transactionScene: String, startTime: String, endTime: String) {
        showProgressDialog()
        HttpClient.instance.otherTransList4V2(symbol, transactionScene, startTime, endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<CashFlowBean>() {
                    override fun onHandleSuccess(t: CashFlowBean?) {
                        cancelProgressDialog()
                        // The comparison uses the transactionScene parameter, not the field.
                        // "otc_transfer" gets the contract_text_type label, and every other scene,
                        // including an empty one, gets charge_text_state.
                        if ("otc_transfer" == transactionScene) {
                            tv_state.text = this@CashFlowActivity.getString(R.string.contract_text_type)
                        } else {
                            tv_state.text = this@CashFlowActivity.getString(R.string.charge_text_state)
                        }
                        Log.d(TAG, "=====获取其它记录：=====" + t)
                        // If the response or its financeList is null, the previous list and
                        // adapter stay on screen.
                        t?.financeList?.let { it ->
                            beanList = it as ArrayList<CashFlowBean.Finance>
                            // The synthetic view lookup can yield null here, and in that case only
                            // beanList is updated.
                            if (rv_records != null) {
                                rv_records.layoutManager = LinearLayoutManager(context)
                                val adapter = CashFlowAdapter(beanList)
                                adapter.bindToRecyclerView(rv_records)
                                adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                                adapter.setIndex(2)
                                rv_records.adapter = adapter
                            }
                        }

                    }

                    // On failure the dialog is dismissed and the server message is shown as a
                    // toast, so the current list stays as it was.
                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                        Log.d(TAG, "=======获取其它记录：=====" + msg)
                    }

                })

    }

    companion object {

        const val SELECTCOIN = "select_coin"

        const val SELECTKEY = "select_key"

        const val IS_ALONE_TYPE = "is_alone_type"

        /**
         * Empty coin and scene with isAlone false make the first request unfiltered by coin and
         * scene.
         */
        fun newIntent(context: Context) {
            val intent = Intent(context, CashFlowActivity::class.java)
            intent.putExtra(SELECTCOIN, "")
            intent.putExtra(SELECTKEY, "")
            intent.putExtra(IS_ALONE_TYPE, false)
            context.startActivity(intent)
        }

        /**
         * The parameter order is key then coin; key is stored under SELECTKEY and coin under
         * SELECTCOIN.
         */
        fun newIntent(context: Context, key: String, coin: String) {
            val intent = Intent(context, CashFlowActivity::class.java)
            intent.putExtra(SELECTCOIN, coin)
            intent.putExtra(SELECTKEY, key)
            intent.putExtra(IS_ALONE_TYPE, true)
            context.startActivity(intent)
        }

    }
}
