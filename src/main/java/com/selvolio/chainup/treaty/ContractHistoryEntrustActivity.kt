/*
 * Fetches a contract's order history once, in onCreate, and shows it through
 * ContractCurrentEntrustOrderAdapter. The contract id comes from the extra that enter2 sets. The
 * adapter starts empty, is bound to the list and given an empty view, so the empty layout shows
 * whenever the data holds no orders.
 */
package com.selvolio.chainup.treaty

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.adapter.ContractCurrentEntrustOrderAdapter
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_contract_history_entrust.*

/**
 * A contract's past orders: filled (its deals) and cancelled.
 */
class ContractHistoryEntrustActivity : NewBaseActivity() {

    var contractId = ""
    // Created with an empty list when the activity object is made, before any view exists;
    // replaceData later swaps in the contents.
    val adapter = ContractCurrentEntrustOrderAdapter(arrayListOf())

    companion object {
        fun enter2(context: Context, contractId: String) {
            val intent = Intent(context, ContractHistoryEntrustActivity::class.java)
            intent.putExtra("contractId", contractId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_history_entrust)
        contractId = intent?.getStringExtra("contractId") ?: ""
        iv_back?.setOnClickListener { finish() }
        rv_history_entrust_contract?.layoutManager = LinearLayoutManager(getContext())
        // Binding has to come first, because setEmptyView with a layout id inflates into the bound
        // RecyclerView and fails without one.
        adapter.bindToRecyclerView(rv_history_entrust_contract)
        adapter.setEmptyView(R.layout.item_new_empty)
        // Fetched only once; the list does not refresh while the screen stays open.
        HttpClient.instance.getHistoryOrderList4Contract(contractId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ActiveOrderListBean>() {
                    override fun onHandleSuccess(t: ActiveOrderListBean?) {
                        // A null answer becomes an empty list, which shows the empty view.
                        adapter.replaceData(t?.orderList ?: arrayListOf())
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // Errors appear as a snackbar over the window's decor view.
                        DisplayUtil.showSnackBar(window?.decorView, msg, false)
                    }
                })
    }
}
