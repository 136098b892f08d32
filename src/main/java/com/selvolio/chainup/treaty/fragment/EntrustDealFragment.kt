/*
 * Shows the current contract's open orders and keeps its last price up to date. onActivityCreated
 * wires the list, the cancel action and the price observer, then asks WebSocketClientManager to
 * subscribe. onResume and every successful cancel reload the orders through getOrders. Prices come
 * through the shared liveData, so only the newest frame counts, and only while this fragment is
 * started.
 */
package com.selvolio.chainup.treaty.fragment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.WebSocketClientManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.adapter.ContractCurrentEntrustOrderAdapter
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The current contract's last price (from WebSocketClientManager's feed) and its open orders,
 * each with a cancel button.
 */
class EntrustDealFragment : Fragment() {

    /**
     * Made with the fragment and reused across view rebuilds; getOrders replaces its data.
     */
    val adapter = ContractCurrentEntrustOrderAdapter(arrayListOf())

    /**
     * Sits in the companion, so every instance shares the same liveData. An observer added later
     * first receives the last posted frame.
     */
    companion object {
        /** The contract socket's frames, posted by WebSocketClientManager. */
        val liveData = MutableLiveData<String>()

        @JvmStatic
        fun newInstance() = EntrustDealFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_entrust_deal, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val list = view!!.findViewById<RecyclerView>(R.id.rv_entrust)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.item_new_empty, list, false))
        // The adapter registers no child view except the cancel button, so a child click cancels
        // the tapped row's order by its orderId and contractId.
        adapter.setOnItemChildClickListener { _, _, position ->
            val order = adapter.data[position]
            HttpClient.instance.cancelOrder4Contract(order.orderId, order.contractId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {
                            // Reloads the orders from the server rather than editing the row
                            // locally.
                            getOrders()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            // Shows the server's message in a snack bar over the activity's
                            // window.
                            DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                        }
                    })
        }
        // Clears this fragment's earlier observer first. onActivityCreated can run again for the
        // same fragment, and observe would otherwise add a second observer.
        liveData.removeObservers(this)
        liveData.observe(this, Observer<String> { text ->
            val tick = JSONObject(text ?: return@Observer).optJSONObject("tick") ?: return@Observer
            if (tick.has("close")) view?.findViewById<TextView>(R.id.tv_close_price)?.text = tick.getString("close")
        })
        WebSocketClientManager.subCurrentContractMsg()
    }

    override fun onResume() {
        super.onResume()
        getOrders()
    }

    fun getOrders() {
        if (!LoginManager.getInstance().isLogined()) return
        HttpClient.instance.getOrderList4Contract(ContractPublicInfoManager.currentContractId().toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ActiveOrderListBean>() {
                    override fun onHandleSuccess(t: ActiveOrderListBean?) {
                        adapter.replaceData(t?.orderList ?: arrayListOf())
                    }
                })
    }
}
