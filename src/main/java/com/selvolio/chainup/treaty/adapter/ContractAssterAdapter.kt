/*
 * Binds one contract account row per quote coin: the icon and name from quoteSymbol, six balance
 * figures, the used margin rate and two convert controls. Each figure takes the field's toString
 * and passes it to BigDecimalUtils.divForDown with 4. The result is formatted with showSNormal and
 * written as the bottom value of a ComTitleValueView. Tapping a figure opens the ContractDialog
 * that explains it, and both convert controls report child clicks to the hosting screen.
 */
package com.selvolio.chainup.treaty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.treaty.ComTitleValueView
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.treaty.dialog.ContractDialog
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils

/**
 * @Description: 合约资产
 */

class ContractAssterAdapter(data: ArrayList<ContractAccountInfoBean>) :
    BaseQuickAdapter<ContractAccountInfoBean, BaseViewHolder>(R.layout.item_contract_asste, data) {

    override fun convert(helper: BaseViewHolder?, item: ContractAccountInfoBean?) {
        GlideUtils.loadCoinIcon(mContext, item?.quoteSymbol, helper?.getView(com.chainup.exchange.kk.R.id.iv_coin))
        PublicInfoManager.getInstance().getCoinShowPrecision("BTC")
        // If item is null, the string handed to divForDown is "null", since toString on a null
        // receiver returns that text; the same holds for the five figures below.
        helper?.getView<ComTitleValueView>(R.id.cvv_account)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.margin.toString(), 4).toString()
                )
            )
        helper?.getView<ComTitleValueView>(R.id.cvv_interests)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.accountRight.toString(), 4).toString()
                )
            )

        helper?.getView<ComTitleValueView>(R.id.cvv_balance)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.canUseBalance.toString(), 4).toString()
                )
            )

        helper?.getView<ComTitleValueView>(R.id.cvv_profit_and_loss)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.unrealisedAmount.toString(), 4).toString()
                )
            )

        helper?.getView<ComTitleValueView>(R.id.cvv_margin_of_position)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.positionMargin.toString(), 4).toString()
                )
            )

        helper?.getView<ComTitleValueView>(R.id.cvv_security_deposit)
            ?.setBottom(
                BigDecimalUtils.showSNormal(
                    BigDecimalUtils.divForDown(item?.orderMargin.toString(), 4).toString()
                )
            )

        // useMarginRate is printed unformatted, so a rate of 12.5 shows as "12.5%" followed by the
        // contract_security_deposit_been_used string, and a null item gives "null%".
        helper?.setText(R.id.tv_usage,"${item?.useMarginRate}% ${mContext.getString(R.string.contract_security_deposit_been_used)}")
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin_name, item?.quoteSymbol)
        // Both the button and the image report through the child click listener, so the host
        // receives either view id for this row.
        helper?.addOnClickListener(R.id.btn_convert_4_otc)
        helper?.addOnClickListener(R.id.im_convert_4_otc)
        // Listeners are reattached on every bind; setOnClickListener replaces the previous
        // listener, so recycled rows do not stack handlers.
        onTipsClick(helper)
    }

    /**
     * Wires each of the six figure views to its matching ContractDialog explanation using the
     * adapter's context; for example, cvv_account opens the account balance dialog and
     * cvv_interests opens the account rights dialog.
     */
    private fun onTipsClick(helper: BaseViewHolder?) {

        helper?.getView<ComTitleValueView>(R.id.cvv_account)
            ?.setOnClickListener {
                ContractDialog.showDialog4AccountBalance(mContext)
            }
        helper?.getView<ComTitleValueView>(R.id.cvv_interests)
            ?.setOnClickListener {
                ContractDialog.showDialog4AccountRights(mContext)
            }
        helper?.getView<ComTitleValueView>(R.id.cvv_balance)
            ?.setOnClickListener {
                ContractDialog.showDialog4AvailableBalance(mContext)
            }
        helper?.getView<ComTitleValueView>(R.id.cvv_profit_and_loss)
            ?.setOnClickListener {
                ContractDialog.showDialog4UnrealisedPNL(mContext)
            }
        helper?.getView<ComTitleValueView>(R.id.cvv_margin_of_position)
            ?.setOnClickListener {
                ContractDialog.showDialog4PositionMarginL(mContext)
            }
        helper?.getView<ComTitleValueView>(R.id.cvv_security_deposit)
            ?.setOnClickListener {
                ContractDialog.showDialog4OrderMargin(mContext)
            }
    }
}
