/*
 * Shows one order's header details and its list of trades. afterCreateView reads the pair name,
 * symbol and order id from the launching intent and must run before loadData, because the request
 * needs symbol and orderId and the labels need the coin names. Each successful response fills the
 * header views from order_info and appends trade_list to mList, which the base list adapter
 * renders row by row through getView and bindDataToView. Header and rows share getOrderStatus for
 * status text.
 */
package com.selvolio.chainup.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meldebex.news.util.DateUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.EntrustDetailData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EntrustDetailActivity : BaseListActivity<EntrustDetailData.Trade>() {
    /**
     * Assigned in afterCreateView; reading it before then throws, since it is lateinit.
     */
    lateinit var symbol: String
    /**
     * Suffix for price-like labels (price, average, total). It stays empty when no name extra is
     * given.
     */
    private var countCoin: String = ""
    private var baseCoin: String = ""
    /**
     * Defaults to 0 when the launching intent has no "id" extra.
     */
    private var orderId: Int = 0

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_transaction_details))
        symbol = intent.getStringExtra("symbol")
        orderId = intent.getIntExtra("id", 0)
        var name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_symbol).text = name
        if (!TextUtils.isEmpty(name)) {
            // name has the form "base/count"
            countCoin = name.substring(name.indexOf("/") + 1)
            baseCoin = name.substring(0, name.indexOf("/"))
        }
    }

    override fun loadData() {
        enableRefresh(true)
        getOrderDetail()
        // The adapter is set here straight away and set again in the success callback once data
        // has arrived.
        setListAdapter()
    }

    fun getOrderDetail() {
        // maxId and mCount come from the base list class and act as the paging cursor and page
        // size.
        HttpClient.instance.getEntrustOrderDetail(orderId, maxId, mCount, symbol)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustDetailData>() {
                    override fun onHandleSuccess(t: EntrustDetailData?) {
                        if (t != null) {
                            // A short page means the end of the trades. With mCount 20, a page of
                            // 12 trades turns load-more off, while 20 trades keeps it on.
                            if (t.trade_list.size < mCount) {
                                enableLoadMore(false)
                            } else {
                                enableLoadMore(true)
                            }
                            handleData(t)
                        }
                        // Runs even when the body is null, so the list is still re-bound.
                        setListAdapter()
                    }

                })
    }

    private fun handleData(data: EntrustDetailData) {
        findViewById<TextView>(R.id.tv_date).text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", data.order_info.created_at)
        findViewById<TextView>(R.id.tv_status).text = getOrderStatus(data.order_info.status)
        findViewById<TextView>(R.id.tv_type).text = data.order_info.side_msg
        // Only the exact string "BUY" gets the buy background. Any other side value, including
        // null, gets the sell one.
        if (data.order_info.side == "BUY") {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.ic_transaction_buy)
        } else {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.ic_transaction_sell)
        }
        findViewById<TextView>(R.id.tv_price_name).text = data.order_info.price.title + "(" + countCoin + ")"
        findViewById<TextView>(R.id.tv_price).text = data.order_info.price.amount
        findViewById<TextView>(R.id.tv_trust_quantity_name).text = data.order_info.volume.title + "(" + baseCoin + ")"
        findViewById<TextView>(R.id.tv_trust_quantity).text = data.order_info.volume.amount
        findViewById<TextView>(R.id.tv_deal_quantity_name).text = data.order_info.deal_volume.title + "(" + baseCoin + ")"
        findViewById<TextView>(R.id.tv_deal_quantity).text = data.order_info.deal_volume.amount
        findViewById<TextView>(R.id.tv_deal_average_name).text = data.order_info.age_price.title + "(" + countCoin + ")"
        findViewById<TextView>(R.id.tv_deal_average).text = data.order_info.age_price.amount
        findViewById<TextView>(R.id.tv_deal_total_name).text = data.order_info.total_price.title + "(" + countCoin + ")"
        findViewById<TextView>(R.id.tv_deal_total).text = data.order_info.total_price.amount
        // Trades are appended rather than replacing the list, so each loaded page adds to the
        // earlier ones. The header views are simply overwritten on every response.
        mList.addAll(data.trade_list)
    }

    // Always uses this screen's own layout, whatever layout is requested
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_entrust_detail)
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
    }


    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_entrust_detail, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder?.let {
            // Rows are bound from mList by adapter position, so mList must hold every trade shown.
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", mList[position].created_at)
            holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity_name).text = mList[position].price.title + "(" + countCoin + ")"
            holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity).text = mList[position].price.amount
            holder.itemView.findViewById<TextView>(R.id.tv_deal_quantity_name).text = mList[position].volume.title + "(" + baseCoin + ")"
            holder.itemView.findViewById<TextView>(R.id.tv_deal_quantity).text = mList[position].volume.amount
            // The fee coin is appended directly, without the parentheses used on the other labels.
            holder.itemView.findViewById<TextView>(R.id.tv_fee_name).text = mList[position].deal_fee.title + mList[position].fee_coin
            holder.itemView.findViewById<TextView>(R.id.tv_fee).text = mList[position].deal_fee.amount
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = getOrderStatus(mList[position].status)
        }
    }

    /**
     * Maps numeric status codes to text. Codes 0 and 1 share the same unsettled text, and any
     * unknown code yields an empty string.
     */
    private fun getOrderStatus(status: Int): String {
        return  when (status) {
            1 -> getString(R.string.transaction_text_orderUnsettled)
            2 -> getString(R.string.contract_text_orderComplete)
            4 -> getString(R.string.contract_text_orderCancel)
            5 -> getString(R.string.contract_text_orderWaitCancel)
            6 -> getString(R.string.contract_text_orderError)
            0 -> getString(R.string.transaction_text_orderUnsettled)
            3 -> getString(R.string.order_status_part_transaction)
            else -> ""
        }
    }


}
