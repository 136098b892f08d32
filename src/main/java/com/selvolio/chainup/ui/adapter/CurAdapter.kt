/*
 * Lists a user's orders, showing side, price, volume and filled amount with coin units in the
 * titles. Orders whose status can still be cancelled get a tappable cancel label that calls
 * deleteOrder. deleteOrder sends the cancel request on an IO thread and handles the reply on the
 * main thread. On success it finds the order again by id, removes it from the adapter's data and
 * refreshes the list; on failure it shows the server message.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class CurAdapter(data: List<Order>?) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_cur_entrust, data) {
    override fun convert(helper: BaseViewHolder?, order: Order?) {
        // A null order leaves the recycled row with whatever it showed before.
        if (order == null) return
        // Any side value other than "BUY" is shown as a sell in red.
        if (order.side == "BUY") {
            helper?.setText(R.id.tv_side, mContext.getString(R.string.contract_action_buy))
            helper?.getView<TextView>(R.id.tv_side)?.setTextColor(ContextCompat.getColor(mContext, R.color.green))
        } else {
            helper?.setText(R.id.tv_side, mContext.getString(R.string.contract_action_sell))
            helper!!.itemView.findViewById<TextView>(R.id.tv_side).setTextColor(ContextCompat.getColor(mContext!!, R.color.red))
        }
        // statuses 0, 1 and 3 can still be cancelled
        when (order.status) {
            0, 1, 3 -> {
                helper?.setText(R.id.tv_status, mContext.getString(R.string.contract_action_cancle))
                helper?.getView<TextView>(R.id.tv_status)?.setOnClickListener {
                    // The symbol is both coins joined and lowercased, e.g. baseCoin "BTC" and
                    // countCoin "USDT" give "btcusdt".
                    deleteOrder(
                        order.id.toString(),
                        "${order.baseCoin}${order.countCoin}".toLowerCase(),
                        helper.adapterPosition
                    )
                }
            }
            // The listener is cleared because a recycled row may still carry a cancel listener
            // from an earlier binding. Status values outside both branches leave the label and
            // listener untouched.
            2, 4, 5 -> {
                helper?.setText(R.id.tv_status, order.statusText)
                helper?.getView<TextView>(R.id.tv_status)?.setOnClickListener(null)
            }
        }


        helper?.setText(R.id.tv_date, order.createdAt)
        helper?.setText(R.id.tv_price, order.price)
        // Each title gets its unit in parentheses: price in countCoin, and volume and traded value
        // in baseCoin, e.g. "Price(USDT)".
        helper?.setText(R.id.tv_price_name, mContext.getString(R.string.contract_text_price) + "(${order.countCoin})")
        helper?.setText(R.id.tv_volume_title, mContext.getString(R.string.charge_text_volume) + "(${order.baseCoin})")
        helper?.setText(R.id.tv_volume, order.volume)
        helper?.setText(R.id.tv_deal_title, mContext.getString(R.string.transaction_text_tradeValue) + "(${order.baseCoin})")
        helper?.setText(R.id.tv_deal, order.dealVolume)
    }

    private fun deleteOrder(order_id: String, symbol: String, position: Int) {
        // Callbacks run on the main thread, so the adapter's list and views are only changed on
        // the UI thread.
        HttpClient.instance.cancelOrder(order_id, symbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    if (data.isEmpty()) return
                    // The row is found by order id, not by the bound position, so it still works
                    // when earlier rows were removed in between.
                    val index = data.indexOfFirst { it.id.toString() == order_id }
                    // If the order is no longer in the list, nothing is removed and no success
                    // toast is shown.
                    if (index < 0) return
                    data.removeAt(index)
                    notifyItemRemoved(index)
                    notifyDataSetChanged()
                    ToastUtils.showToast(mContext.getString(R.string.common_tip_cancelSuccess))
                }

                // Base error handling runs first, then the message is shown as a toast.
                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
