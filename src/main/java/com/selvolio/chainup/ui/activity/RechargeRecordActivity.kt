/*
 * Shows a paged list of recharge records for the coin named by the "symbol" extra. loadData asks
 * HttpClient for a page starting at minId with mCount items and status "all". Each response
 * appends its records to mList, stores its status list for labels, and turns load-more on or off
 * depending on whether the page was full. bindDataToView fills one row per record and turns the
 * numeric status into a title from the stored list.
 */
package com.selvolio.chainup.ui.activity

import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.RechargeRecordData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.wedegit.DefaultItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recharge_record.*
import kotlinx.android.synthetic.main.item_list_recharge_record.view.*

class RechargeRecordActivity : BaseListActivity<RechargeRecordData.Record>() {

    // Because this is lateinit, afterCreateView has to set it before loadData reads it, or the
    // read throws.
    lateinit var symbol: String
    // Lookup table for status titles; each response's status_list replaces it.
    var statusList: List<RechargeRecordData.Status>? = null

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_recharge_record))
        symbol = intent.getStringExtra("symbol")
        recycler_view.addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        // This screen always passes "all" as the status argument; minId and mCount come from the
        // base list class.
        getRechargeRecord(minId, mCount, symbol, "all")
    }

    fun getRechargeRecord(min_id: Int, limit: Int, coin_symbol: String, status: String) {
        HttpClient.getInstance()
                .getRechargeRecord(min_id, limit, coin_symbol, status)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<RechargeRecordData>() {
                    override fun onHandleSuccess(t: RechargeRecordData?) {
                        t?.let {
                            // A short page ends paging. With mCount 10, a page of 7 records turns
                            // load-more off, while a page of exactly 10 keeps it on.
                            if (t.withdraw.list.size < mCount)
                                enableLoadMore(false)
                            else
                                enableLoadMore(true)
                            statusList = it.status_list
                            // Records are read from the withdraw field and appended, so earlier
                            // pages stay in the list.
                            mList.addAll(it.withdraw.list)
                        }
                        // This runs even when the body is null, so the adapter is still set with
                        // whatever mList already holds.
                        setListAdapter()
                    }
                })
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_recharge_record, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        val data = mList[position]
        holder!!.itemView.tv_name.text = data.symbol
        holder.itemView.tv_date.text = data.created_at
        holder.itemView.tv_money.text = data.amount.toString()
        // The numeric status is shown as its title from status_list. When no entry matches,
        // tv_status is left empty.
        holder.itemView.tv_status.text = ""
        statusList?.forEach {
            if (it.status == data.status)
                // If several entries share the status, the title of the last one wins.
                holder.itemView.tv_status.text = it.title
        }
        holder.itemView.tv_address.text = "->  ${data.addressTo}"
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_recharge_record)
    }
}
