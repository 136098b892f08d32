/*
 * Binds one user's own OTC adverts into list rows. Each row shows the coin, volume, trade limits
 * in the current fiat currency, and price. It also has an action button and a horizontal strip of
 * payment-method icons. The button label is the counter-action to the advert's side: a BUY advert
 * offers "sell". Tapping the button forwards the bound item to the NewOTCAdsListener passed in at
 * construction. Each bind builds a fresh NewOTCPayIconAdapter for the nested RecyclerView.
 */
package com.selvolio.chainup.new_version.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.NewOTCAdsListener
import com.selvolio.chainup.util.BigDecimalUtils

class NewOTCPersonAdapter(data: ArrayList<PersonAdsBean.AdList>?,var listener: NewOTCAdsListener) :
        BaseQuickAdapter<PersonAdsBean.AdList, BaseViewHolder>(R.layout.item_new_otc_person, data) {

    override fun convert(helper: BaseViewHolder?, item: PersonAdsBean.AdList?) {
            // The nick field is reused to display the coin name, since these adverts all belong to
            // one person.
            helper?.setText(R.id.item_otc_user_nick,item?.coin)
            helper?.setText(R.id.item_otc_value_content,"${BigDecimalUtils.showSNormal(item?.volume.toString())} ${item?.coin}")
            // Both ends of the range are prefixed with the same currency sign, for example
            // "$10-$500".
            helper?.setText(R.id.item_otc_limit_content,"${RateManager.getCurrencySign()}${BigDecimalUtils.showSNormal(item?.minTrade)}-${RateManager.getCurrencySign()}${BigDecimalUtils.showSNormal(item?.maxTrade)}")
            helper?.setText(R.id.item_otc_unit_price,"${BigDecimalUtils.showSNormal(item?.price)}")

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
        // The listener is replaced on every bind, so a recycled button always reports the item of
        // its current row.
        commonlyUsedButton1?.setListener(object :  CommonlyUsedButton.OnBottonListener{
                override fun bottonOnClick() {
                    if (listener != null) {
                            listener!!.setOTCClick(item!!)
                    }
                }

        })

        // A null payment list becomes an empty one, so the icon row renders empty instead of
        // keeping a previous row's adapter.
        val payments: ArrayList<PersonAdsBean.Payments> = item?.payments ?: ArrayList()
        val payIconAdapter=NewOTCPayIconAdapter(payments)
        val recyclerView: RecyclerView? = helper?.getView(R.id.item_otc_pay_type_list)
        // A new horizontal LinearLayoutManager is set on each bind, replacing the one from the
        // view's previous use.
        recyclerView?.layoutManager= LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        val nickRecy: RecyclerView? = helper?.getView(R.id.item_otc_pay_type_list)
        nickRecy?.adapter=payIconAdapter
    }
}
