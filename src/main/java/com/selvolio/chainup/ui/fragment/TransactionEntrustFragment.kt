/*
 * Shows open orders for the fixed symbol ethbtc as a list driven by BaseeListFragment. loadData
 * requests the orders through HttpClient on an IO thread, appends them to mList on the main thread
 * and sets the list adapter. bindDataToView fills each row from mList, and tapping a row opens
 * EntrustDetailActivity with that order's id and the symbol.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseeListFragment
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.EntrustDetailActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_list_transaction_record.view.*
import java.io.Serializable

class TransactionEntrustFragment : BaseeListFragment<Order>() {

    /**
     * Every request and the detail screen use this value, and nothing here changes it.
     */
    private var symbol = "ethbtc"
    override fun setLayoutId(): Int = R.layout.fragment_transaction_entrust

    override fun loadData() {
        getEntrust()
        enableRefresh(true)
    }

    private fun getEntrust() {
        // bindToLifecycle ties the request to this fragment's lifecycle, so the callback does not
        // run after the fragment ends.
        HttpClient.instance.getNewEntrust(symbol)
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean>() {

                override fun onHandleSuccess(t: EntrustBean?) {
                    if (t != null) {
                        // Results are appended rather than replacing the list, so mList grows
                        // across loads; a null orderList adds nothing.
                        mList.addAll(t.orderList.orEmpty())
                        // A reported count below mCount turns load more off. For example, count 3
                        // with mCount 10 stops paging, while count 10 keeps it on.
                        if (t.count < mCount) {
                            enableLoadMore(false)
                        } else {
                            enableLoadMore(true)
                        }
                    }
                    // The adapter is set even when t is null, so the list still refreshes from
                    // mList.
                    setListAdapter()
                }
            })
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View =
            layoutInflater.inflate(R.layout.item_list_transaction_record, parent, false)

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        val order = mList[position]
        holder!!.itemView.tv_date.text = order.createdAt
        // The price label wraps baseCoin in a fixed Chinese string, for example 价格(BTC), while the
        // volume label comes from a string resource.
        holder.itemView.tv_price_name.text = "价格(" + order.baseCoin + ")"
        holder.itemView.tv_price.text = order.price
        holder.itemView.tv_trust_quantity_name.text = getString(R.string.charge_text_volume) + "(" + order.countCoin + ")"
        holder.itemView.tv_trust_quantity.text = order.volume
    }


    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent(context, EntrustDetailActivity::class.java)
        intent.putExtra("id", mList[position].id as Serializable)
        intent.putExtra("symbol", symbol)
        jumpToActivity(intent)
    }

    /**
     * Turns off the base class's lazy loading for this list.
     */
    override fun enableLazyLoad(): Boolean = false

}
