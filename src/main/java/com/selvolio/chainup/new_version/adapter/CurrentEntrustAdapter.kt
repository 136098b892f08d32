/*
 * Shows the user's current trade orders with side, market, date, price, volume and dealt amount.
 * Each row's tv_status either shows a cancel action or shows the status text, based on the order's
 * status. deleteOrder asks HttpClient to cancel an order. On success it removes the row from the
 * adapter data and shows a snackbar.
 */
package com.selvolio.chainup.new_version.adapter

import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.textColor

/**
 * 用于当前委托单的adapter
 */
class CurrentEntrustAdapter(data: List<Order>?) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_current_item, data) {
    val TAG: String = CurrentEntrustAdapter::class.java.simpleName


    /**
     * Orders of type 2 have tv_status hidden, and every other type shows it. This visibility step
     * runs even when order is null.
     */
    override fun convert(helper: BaseViewHolder?, order: Order?) {
        if (order?.type == 2) {
            helper?.setGone(R.id.tv_status, false)
        } else {
            helper?.setGone(R.id.tv_status, true)
        }

        Log.d(TAG,"=========${order}")

        // Taps on tv_status go to the adapter's child click callback. This is registered before
        // the null check, so it applies to every row.
        helper?.addOnClickListener(R.id.tv_status)
        // A null order leaves the row with only the visibility and click setup above.
        order ?: return
        // Only the exact string "BUY" counts as buying; any other side gets the sell label and the
        // colour from getMainColorType(false).
        if (order.side == "BUY") {
            helper?.setText( R.id.tv_side,mContext.getString(R.string.otc_text_tradeObjectBuy))
            helper?.getView<TextView>(R.id.tv_side)?.textColor = ColorUtil.getMainColorType()
        } else {
            helper?.setText( R.id.tv_side,mContext.getString(R.string.otc_text_tradeObjectSell))
            helper?.getView<TextView>(R.id.tv_side)?.textColor = ColorUtil.getMainColorType(false)
        }
        helper?.setText( R.id.tv_coin_name,order.baseCoin)
        helper?.setText( R.id.tv_market_name,"/" + order.countCoin)
        helper?.setText( R.id.tv_date,order.createdAt)
        // Statuses 0, 1 and 3 show the cancel action text, and 2, 4 and 5 show statusText. Any
        // other status sets no text, so a reused row keeps its earlier tv_status text.
        when{
            order.status==0||order.status==1||order.status==3->{
                helper?.setText( R.id.tv_status,mContext.getString(R.string.contract_action_cancle))

            }
            order.status==2||order.status==4||order.status==5->{
                helper?.setText( R.id.tv_status,order.statusText)

            }
        }
        helper?.setText( R.id.tv_price,order.price)
        // Titles carry the unit in brackets: price uses countCoin, while volume and dealt amount
        // use baseCoin, e.g. price title + "(USDT)".
        helper?.setText( R.id.tv_price_title,mContext.getString(R.string.contract_text_price) + "(" + order.countCoin + ")")
        helper?.setText( R.id.tv_volume_title,mContext.getString(R.string.charge_text_volume) + "(" + order.baseCoin + ")")
        helper?.setText( R.id.tv_volume,order.volume)
        helper?.setText( R.id.tv_deal_title,mContext.getString(R.string.transaction_text_tradeValue) + "(" + order.baseCoin + ")")
        helper?.setText( R.id.tv_deal,order.dealVolume)
    }

    /**
     * The cancel request runs on the io scheduler and its result is handled on the main thread, so
     * the list and snackbar updates happen on the UI thread.
     */
    private fun deleteOrder(order_id: String, symbol: String, helper: BaseViewHolder?) {
        HttpClient.instance.cancelOrder(order_id, symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        // With an empty list there is no row to remove, so the callback stops
                        // here.
                        if (data.isEmpty())
                            return
                        // The row index comes from the holder's adapter position when the response
                        // arrives, not when the request was sent.
                        data.removeAt(helper!!.adapterPosition)
                        notifyItemRemoved(helper.adapterPosition)
                        notifyDataSetChanged()
                        DisplayUtil.showSnackBar(helper.itemView.rootView, mContext.getString(R.string.common_tip_cancelSuccess))

                    }

                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        // A null message is shown as an empty string. The false flag is passed to
                        // showSnackBar for this error case.
                        DisplayUtil.showSnackBar(helper?.itemView?.rootView, msg?:"", false)
                    }

                })
    }
}
