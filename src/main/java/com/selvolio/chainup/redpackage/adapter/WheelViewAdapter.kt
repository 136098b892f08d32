/*
 * Supplies rows for a wheel picker of red-packet coins. Each row shows a symbol and its amount,
 * formatted with that coin's show precision. Rows are recycled through a ViewHolder kept in the
 * view tag, so the text views are looked up only once per inflated row.
 */
package com.selvolio.chainup.redpackage.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.wx.wheelview.adapter.BaseWheelAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.redpackage.bean.RedPackageInitInfo
import com.selvolio.chainup.util.BigDecimalUtils

class WheelViewAdapter(val context: Context) :
    BaseWheelAdapter<RedPackageInitInfo.Symbol>() {

    override fun bindView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView = convertView
        val holder: ViewHolder
        // A new row is inflated without a parent and keeps its holder in the tag. A recycled view
        // must already carry a ViewHolder tag, or the cast fails.
        if (mConvertView == null) {
            mConvertView = View.inflate(context, R.layout.item_wheel_symbol, null)
            holder = ViewHolder(mConvertView)
            mConvertView.tag = holder
        } else {
            holder = mConvertView.tag as ViewHolder

        }
        val coinSymbol = mList[position].coinSymbol ?: ""
        holder.tvCoin.text = coinSymbol
        // The amount text and the symbol's show precision from PublicInfoManager go to
        // BigDecimalUtils.intercept, and the result is printed without exponent notation.
        val amount = BigDecimalUtils.intercept(
            mList[position].amount.toString(),
            PublicInfoManager.getInstance().getCoinShowPrecision(coinSymbol)
        ).toPlainString()
        holder.tvAmount.text = amount

        return mConvertView!!
    }



    /**
     * Holds the coin and amount text views of one row.
     */
    class ViewHolder(var item: View) {
        var tvCoin: TextView = item.findViewById(R.id.tv_coin)
        var tvAmount: TextView = item.findViewById(R.id.tv_amount)
    }
}
