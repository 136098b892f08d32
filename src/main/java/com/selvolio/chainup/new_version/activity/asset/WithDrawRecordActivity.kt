/*
 * Lists one coin's deposit or withdraw records through BaseListActivity, which calls loadData,
 * getView and bindDataToView. afterCreateView reads symbol and type from the intent and sets the
 * title. loadData chooses the request by type, asks for mCount records after minId, and appends
 * each page to mList. Each reply also carries status codes with titles, stored in statusList and
 * matched against each record when its row is bound.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.RechargeRecordData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.wedegit.DefaultItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_list_recharge_record.view.*

const val OTC_TRANSFER_RECORD = "otc_transfer"
const val TRANSFER_WITHDRAW_RECORD = "withdraw"
const val TRANSFER_DEPOSIT_RECORD = "deposit"

/**
 * The withdraw (or deposit) records of one coin, newest page first, paged like RechargeRecordActivity.
 */
class WithDrawRecordActivity : BaseListActivity<RechargeRecordData.Record>() {

    var symbol = ""
    var type = ""
    /**
     * Null until the first page arrives, so rows bound before then show no status text.
     */
    var statusList: List<RechargeRecordData.Status>? = null

    companion object {
        const val SYMBOL = "symbol"
        const val TYPE = "type"
        /** The caller's third value; the records here do not depend on it. */
        const val INDEX = "index"

        fun enter2(context: Context, symbol: String, type: String, index: Int) {
            val intent = Intent(context, WithDrawRecordActivity::class.java)
            intent.putExtra(SYMBOL, symbol)
            intent.putExtra(TYPE, type)
            intent.putExtra(INDEX, index)
            context.startActivity(intent)
        }
    }

    override fun afterCreateView() {
        super.afterCreateView()
        symbol = intent.getStringExtra(SYMBOL) ?: ""
        // A missing type falls back to withdraw. Any value other than deposit or withdraw makes
        // loadData return without sending a request.
        type = intent.getStringExtra(TYPE) ?: TRANSFER_WITHDRAW_RECORD
        setTitle(getString(if (type == TRANSFER_DEPOSIT_RECORD) R.string.title_recharge_record else R.string.title_withdraw_record))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        val records = when (type) {
            // Both requests are read through the reply's withdraw list in onHandleSuccess, so
            // deposit records are taken from that same field.
            TRANSFER_DEPOSIT_RECORD -> HttpClient.getInstance().getRechargeRecord(minId, mCount, symbol, "all")
            TRANSFER_WITHDRAW_RECORD -> HttpClient.getInstance().getWithdrawRecord(minId, mCount, symbol, "all")
            else -> return
        }
        records.bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<RechargeRecordData>() {
                    override fun onHandleSuccess(t: RechargeRecordData?) {
                        t?.let {
                            // A full page means there may be more. For example, with mCount 10, a
                            // reply of 7 rows turns load-more off.
                            enableLoadMore(it.withdraw.list.size >= mCount)
                            // Each page replaces statusList, so rows redrawn later use the mapping
                            // from the latest reply.
                            statusList = it.status_list
                            mList.addAll(it.withdraw.list)
                        }
                        // Called even when t is null, so the adapter is still set and the list
                        // shows whatever mList holds.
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
        holder.itemView.tv_money.text = BigDecimalUtils.showSNormal(data.amount.toString())
        // Cleared first because rows are reused. If no status matches, the text stays empty, and
        // if several match, the last one wins.
        holder.itemView.tv_status.text = ""
        statusList?.forEach {
            if (it.status == data.status)
                holder.itemView.tv_status.text = it.title
        }
        holder.itemView.tv_address.text = "->  ${data.addressTo}"
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
    }

    /**
     * The passed layoutResID is dropped, so every call inflates the recharge record layout.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_recharge_record)
    }
}
