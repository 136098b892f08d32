/*
 * Binds the OTC trading hall list, where each row is another user's advert for the coin held in
 * the coin field. A row shows the trader's initial and nickname, completed orders, a percentage
 * derived from creditGrade, and the available volume at that coin's display precision. It also
 * shows the trade limits at the fiat currency precision and the price. The action button is
 * labelled with the counter-action to the advert's side and passes the advert to
 * OTCAdvertisingListener. Tapping the initial or the nickname opens NewVersionPersonInfoActivity
 * for the advert's userId. Payment icons are shown through a fresh OTCPayIconAdapter on a
 * horizontal nested RecyclerView.
 */
package com.selvolio.chainup.new_version.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionPersonInfoActivity
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.OTCAdvertisingListener
import com.selvolio.chainup.otc.adapter.OTCPayIconAdapter
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * OTC 交易大厅列表适配器
 */
class NewOTCTradingAdapter(
        data: ArrayList<OTCCommdityBean.AdvertListBean>?,
        var coin: String,
        var listener: OTCAdvertisingListener
) : BaseQuickAdapter<OTCCommdityBean.AdvertListBean, BaseViewHolder>(R.layout.item_otc_trading, data) {
    /**
     * Only updates the field; rows already on screen keep the old coin's suffix and precision
     * until they are rebound, for example after notifyDataSetChanged.
     */
    fun setCoinName(coinName: String) {
        coin = coinName
    }

    override fun convert(helper: BaseViewHolder?, item: OTCCommdityBean.AdvertListBean?) {
        // The header badge shows only the first character of the nickname.
        helper?.setText(R.id.fl_header, item?.otcNickName?.substring(0, 1))
        helper?.setText(R.id.item_otc_user_nick, item?.otcNickName)
        helper?.setText(R.id.item_otc_user_credit,"${item?.completeOrders}")
        // The displayed percentage is one minus creditGrade, times 100, passed with scale 0. For
        // example, creditGrade 0.25 gives 75.0.
        helper?.setText(R.id.item_otc_user_volume, "${BigDecimalUtils.divForDown(((1 - item?.creditGrade!!) * 100).toString(), 0)}%")
        // Volume is formatted first, then limited to the precision PublicInfoManager reports for
        // the current coin. The coin name is appended directly after the number.
        helper?.setText(R.id.item_otc_value_content, "${BigDecimalUtils.divForDown(BigDecimalUtils.showSNormal(item?.volumeBalance.toString()),PublicInfoManager.instance.getCoinShowPrecision(coin)).toString()}${coin}")
        // Min and max are each limited to the fiat precision from RateManager and prefixed with
        // the advert's paySymbol.
        helper?.setText(R.id.item_otc_limit_content, "${item?.paySymbol}${BigDecimalUtils.divForDown(BigDecimalUtils.showSNormal(item?.minTrade.toString()),RateManager.getCurrencyPrecision().toInt()).toString()}-${item?.paySymbol}${BigDecimalUtils.divForDown(BigDecimalUtils.showSNormal(item?.maxTrade.toString()),RateManager.getCurrencyPrecision().toInt()).toString()}")
        helper?.setText(R.id.item_otc_unit_price, "${BigDecimalUtils.showSNormal(item?.price)}")

        // Any side other than exactly "BUY", including null, falls to the "buy" label.
        if (item?.side == "BUY") {
            val commonlyUsedButton: CommonlyUsedButton? = helper?.getView(R.id.item_otc_buy_submit_btn)
            commonlyUsedButton?.setTextContent(mContext.getString(R.string.otc_action_sell))
        } else {
            val commonlyUsedButton: CommonlyUsedButton? = helper?.getView(R.id.item_otc_buy_submit_btn)
            commonlyUsedButton?.setTextContent(mContext.getString(R.string.otc_action_buy))
        }
        val commonlyUsedButton: CommonlyUsedButton? = helper?.getView(R.id.item_otc_buy_submit_btn)
        commonlyUsedButton?.isEnable(true)
        val commonlyUsedButton1: CommonlyUsedButton? = helper?.getView(R.id.item_otc_buy_submit_btn)
        // Set anew on every bind so a recycled button reports its current row's advert.
        commonlyUsedButton1?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                if (listener != null) {
                    listener!!.setOTCClick(item!!)
                }
            }

        })

        // The avatar and the nickname open the same profile, keyed by userId converted to a
        // string.
        helper?.getView<TextView>(R.id.fl_header)?.setOnClickListener {
            NewVersionPersonInfoActivity.enter(mContext,item?.userId.toString())
        }
        helper?.getView<TextView>(R.id.item_otc_user_nick)?.setOnClickListener {
            NewVersionPersonInfoActivity.enter(mContext,item?.userId.toString())
        }

        // Unlike the person list, the payments list is passed as is, without substituting an empty
        // list.
        val paymentMethodAdapter = OTCPayIconAdapter(item?.payments)
        val recyclerView: RecyclerView? = helper?.getView(R.id.item_otc_pay_type_list)
        recyclerView?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val nickRecy: RecyclerView? = helper?.getView(R.id.item_otc_pay_type_list)
        nickRecy?.adapter = paymentMethodAdapter
    }
}
