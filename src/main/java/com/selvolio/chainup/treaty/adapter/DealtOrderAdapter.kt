/*
 * Binds each filled contract order to an item_dealt_contract row through BaseQuickAdapter's
 * convert callback, which the base class calls once for each row it shows. Prices, order value and
 * average price are trimmed by ContractPublicInfoManager.cutValueByPrecision, the volume is signed
 * and coloured by side, and the remaining fields go out as plain text.
 */
package com.selvolio.chainup.treaty.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.treaty.ComTitleValueView
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean

open class DealtOrderAdapter(data: ArrayList<ActiveOrderListBean.Order>):
    BaseQuickAdapter<ActiveOrderListBean.Order, BaseViewHolder>(R.layout.item_dealt_contract, data){


    val TAG = ContractCurrentEntrustOrderAdapter::class.java.simpleName

    override fun convert(helper: BaseViewHolder?, item: ActiveOrderListBean.Order?) {

        helper?.setText(R.id.tv_time, item?.ctime)
        helper?.setText(R.id.tv_coin_map, item?.baseSymbol+item?.quoteSymbol)
        // Only type 1 shows a number here; any other type, or a null item, shows the localized
        // market-price label instead. The precision falls back to 4 when pricePrecision is null.
        when(item?.type){
            1->{
                // 限价
                val tv = ContractPublicInfoManager.cutValueByPrecision(item.price.toString(), item.pricePrecision?:4)
                helper?.getView<ComTitleValueView>(R.id.cvv_price)?.setBottom(tv)
            }
            else ->{
                helper?.getView<ComTitleValueView>(R.id.cvv_price)?.setBottom(mContext.getString(R.string.contract_action_marketPrice))
            }
        }
        val volumeView = helper?.getView<ComTitleValueView>(R.id.cvv_volume)
        // Any side other than "BUY", null included, takes the minus sign and red colour, e.g. a
        // volume of 5 shows as "+5" for BUY and "-5" otherwise.
        if (item?.side == "BUY") {
            volumeView?.setBottom("+${item?.volume}")
            volumeView?.setBottomColor(ContextCompat.getColor(mContext,R.color.green))
        }else{
            volumeView?.setBottom("-${item?.volume}")
            volumeView?.setBottomColor(ContextCompat.getColor(mContext,R.color.red))
        }

        // Order value is cut with valuePrecision while the average price below uses
        // pricePrecision, each falling back to 4 when null.
        val cvValue = ContractPublicInfoManager.cutValueByPrecision(item?.orderPriceValue.toString(), item?.valuePrecision?:4)
        helper?.getView<ComTitleValueView>(R.id.cvv_value)?.setBottom(cvValue)


        val cvAvgPrice = ContractPublicInfoManager.cutValueByPrecision(item?.avgPrice.toString(), item?.pricePrecision?:4)
        helper?.getView<ComTitleValueView>(R.id.cvv_avg_price)?.setBottom(cvAvgPrice)
        helper?.getView<ComTitleValueView>(R.id.cvv_deal_volume)?.setBottom("${item?.dealVolume}")
        helper?.getView<ComTitleValueView>(R.id.tv_remain_volume)?.setBottom("${item?.undealVolume}")
        helper?.setText(R.id.tv_order_status, "ID:${item?.orderId}")


    }


}
