/*
 * Binds each position in the list to a row of labelled value views, showing side, symbol, contract
 * type, prices, margin, profit, volume and value. For every row, convert first registers child
 * clicks on the deposit, leverage and order views so the owner can handle them, then fills most
 * fields through renderData, which sets a title and a value on one PositionITemView. Prices are
 * cut to the item's price precision and amounts to its value precision, and the side text and
 * volume tail colour follow whether the side is "BUY".
 */
package com.selvolio.chainup.treaty.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.view.PositionITemView
import com.selvolio.chainup.treaty.bean.UserPositionBean
import com.selvolio.chainup.util.BigDecimalUtils

open class PositionAdapter(data: ArrayList<UserPositionBean.Position>) :
    BaseQuickAdapter<UserPositionBean.Position, BaseViewHolder>(R.layout.item_hold_position, data) {

    val TAG = PositionAdapter::class.java.simpleName
    override fun convert(helper: BaseViewHolder?, item: UserPositionBean.Position?) {

        // A tap on any of these three views goes to the adapter's child-click listener rather than
        // being handled here.
        helper?.addOnClickListener(R.id.tv_deposit)
        helper?.addOnClickListener(R.id.btn_adjust_lever)
        helper?.addOnClickListener(R.id.btn_take_order)

        // The fallbacks of 2 and 4 apply when the item or its precision field is null.
        val pricePrecision = item?.pricePrecision ?: 2
        val valuePrecision = item?.valuePrecision ?: 4

        // Only the exact string "BUY" counts as long, so any other side, including null, gets the
        // short colour and label.
        helper?.getView<TextView>(R.id.tv_side)?.setTextColor(ColorUtil.getMainColorType(item?.side == "BUY"))
        helper?.setText(
            R.id.tv_side, if (item?.side == "BUY") {
                mContext.getString(R.string.contract_text_long)
            } else {
                mContext.getString(R.string.contract_text_short)
            }
        )

        helper?.setText(R.id.tv_coin_name, item?.baseSymbol + item?.quoteSymbol)
        helper?.setText(R.id.tv_contract_type, Contract2PublicInfoManager.getContractType(mContext, item?.contractId))


        renderData(
            helper, R.id.tv_liquidation_price,
            mContext.getString(R.string.contract_text_liqPrice) + "(" + item?.quoteSymbol + ")",
            ContractPublicInfoManager.cutValueByPrecision(item?.liquidationPrice.toString(), pricePrecision)
        )


        // A value with no minus sign gets a leading plus, so a formatted 1.25 shows as +1.25 while
        // -1.25 is left as it is.
        var profitString =
            Contract2PublicInfoManager.cutDespoitByPrecision(item?.realisedAmountHistory.toString())
        if (!profitString.contains("-")) {
            profitString = "+$profitString"
        }
        renderData(
            helper, R.id.tv_realised_profit,
            mContext.getString(R.string.contract_text_realisedPNL), profitString
        )

        // The margin shown is the held amount plus the unrealised amount, so 0.5 and -0.1 give
        // 0.4, which is then cut to the value precision before "BTC" is appended.
        val strPrecision = BigDecimalUtils.add(item?.holdAmount.toString(), item?.unrealisedAmountIndex).toString()
        renderData(
            helper, R.id.tv_deposit,
            mContext.getString(R.string.contract_text_margin),
            ContractPublicInfoManager.cutValueByPrecision(strPrecision, valuePrecision) + "BTC"
        )

        renderData(
            helper, R.id.tv_avg_price,
            mContext.getString(R.string.contract_text_openAveragePrice) + "(" + item?.quoteSymbol + ")",
            ContractPublicInfoManager.cutValueByPrecision(item?.avgPrice.toString(), pricePrecision)
        )

        // The title is set once here, while the value and tail colour are set below by side.
        helper?.getView<PositionITemView>(R.id.tv_volume)?.run {
            setTitle(mContext.getString(R.string.contract_text_positionNumber))
        }
        if (item?.side == "BUY") {
            helper?.getView<PositionITemView>(R.id.tv_volume)?.run {
                setValue(item?.volume.toString())
                setTailValueColor(ColorUtil.getMainColorType(true))
            }
        } else {
            helper?.getView<PositionITemView>(R.id.tv_volume)?.run {
                setValue(item?.volume.toString())
                setTailValueColor(ColorUtil.getMainColorType(false))
            }
        }


        // This uses the same plus-sign rule as realised profit, and the return rate is appended in
        // parentheses with a percent sign.
        var unRealisedAmountIndex =
            Contract2PublicInfoManager.cutDespoitByPrecision(item?.unrealisedAmountIndex.toString())
        if (!unRealisedAmountIndex.contains("-")) {
            unRealisedAmountIndex = "+$unRealisedAmountIndex"
        }
        renderData(
            helper, R.id.tv_unrealised_profit,
            mContext.getString(R.string.contract_text_unrealisedPNL) + "(" + mContext.getString(R.string.contract_text_returnRate) + "%)",
            unRealisedAmountIndex + "(" + item?.unrealisedRateIndex.toString() + "%)"
        )

        renderData(
            helper, R.id.tv_price_value,
            mContext.getString(R.string.contract_text_value) + "(BTC)",
            ContractPublicInfoManager.cutValueByPrecision(item?.priceValue.toString(), valuePrecision)
        )
        renderData(
            helper, R.id.tv_index_price,
            mContext.getString(R.string.contract_text_markPrice) + "(" + item?.quoteSymbol + ")",
            ContractPublicInfoManager.cutValueByPrecision(item?.indexPrice.toString(), pricePrecision)
        )

        // The leverage button label depends on a global setting: either the edit-leverage text
        // with the level, for example "(10x)", or the other label.
        if (PublicInfoManager.isPureHoldPostion()) {
            helper?.setText(
                R.id.btn_adjust_lever,
                mContext.getString(R.string.contract_action_editLever) + "(" + item?.leverageLevel + "x)"
            )
        } else {
            helper?.setText(R.id.btn_adjust_lever, mContext.getString(R.string.contract_limit_balance))
        }
        // The blue tail colour is applied after renderData has already filled the deposit row.
        helper?.getView<PositionITemView>(R.id.tv_deposit)?.run {
            setTailValueColor(ColorUtil.getColor(R.color.main_blue))
        }

    }


    //数据渲染  值为标题 key 和内容
    private fun renderData(helper: BaseViewHolder?, viewId: Int, string: String, value: String) {
        // Sets the title before the value, and does nothing when the holder is null or has no view
        // with this id.
        helper?.getView<PositionITemView>(viewId)?.setTitle(string)
        helper?.getView<PositionITemView>(viewId)?.setValue(value)
    }
}
