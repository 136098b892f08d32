/*
 * Lists the logged-in user's filled orders for the contract that ContractPublicInfoManager marks
 * as current. The adapter is made with the fragment and attached to the list once the activity is
 * created. It is refilled on every resume from the history-order request.
 */
package com.selvolio.chainup.treaty.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.adapter.DealtOrderAdapter
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The current contract's dealt orders: its past orders that were filled (status 2).
 */
class DealtFragment : Fragment() {

    /**
     * Lives as long as the fragment, so rows stay in place across a view rebuild until the next
     * reply replaces them.
     */
    val adapter = DealtOrderAdapter(arrayListOf())

    companion object {
        @JvmStatic
        fun newInstance() = DealtFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_dealt, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is set here because onCreateView always returns the inflated layout.
        val list = view!!.findViewById<RecyclerView>(R.id.rv_dealt)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_new_empty, list, false))
    }

    override fun onResume() {
        super.onResume()
        // Without a login no request is sent, and the list keeps whatever it shows.
        if (!LoginManager.getInstance().isLogined()) return
        HttpClient.instance.getHistoryOrderList4Contract(ContractPublicInfoManager.currentContractId().toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ActiveOrderListBean>() {
                    override fun onHandleSuccess(t: ActiveOrderListBean?) {
                        // Keeps only status 2 rows. A null reply or list becomes an empty list,
                        // which brings up the empty view.
                        adapter.replaceData(t?.orderList?.filter { it.status == 2 } ?: arrayListOf())
                    }
                })
    }
}
