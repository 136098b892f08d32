/*
 * Fills one advert row per entry with the user's avatar, online state, nickname, deal count and
 * credit, amount, limits, unit price and action button. A nested horizontal list shows the
 * advert's payment icons. The coin passed in is appended to the amount, while limits and price
 * carry each item's own payCoin.
 */
package com.selvolio.chainup.otc.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils

class OTCCommodityInformationAdapter(data: java.util.ArrayList<OTCCommdityBean.AdvertListBean>?,var coin:String) : BaseQuickAdapter<OTCCommdityBean.AdvertListBean, BaseViewHolder>(R.layout.item_otc_commodity_information_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: OTCCommdityBean.AdvertListBean?) {
        GlideUtils.loadImage4OTC(mContext,item?.imageUrl,helper?.getView(R.id.item_otc_user_image_url))
        // The online indicator is visible only when loginStatus is exactly 1; any other value
        // hides it with GONE.
        helper?.setGone(R.id.iv_user_onlive,item?.loginStatus == 1)
        helper?.setText(R.id.item_otc_user_nick,item?.otcNickName)
        // Credit is shown as (1 - creditGrade) × 100. For example, a creditGrade of 0.05 gives
        // 95.0, which divForDown is asked to render with 0 decimals before "%" is appended. A null
        // creditGrade throws.
        helper?.setText(R.id.item_otc_user_credit,mContext.getString(R.string.otc_deal) + item?.completeOrders +" |  " +mContext.getString(R.string.otc_credit)+
                BigDecimalUtils.divForDown((1 - item?.creditGrade!!).times(100).toString(), 0) + "%")
        helper?.setText(R.id.item_otc_value_content, BigDecimalUtils.showSNormal(item?.volumeBalance.toString()) + " " + coin)
        helper?.setText(R.id.item_otc_limit_content, BigDecimalUtils.showSNormal(item?.minTrade.toString())+
                "-"+BigDecimalUtils.showSNormal(item?.maxTrade.toString()) + " " +item?.payCoin)
        helper?.setText(R.id.item_otc_unit_price, BigDecimalUtils.showSNormal(item?.price).toString() + " " + item?.payCoin)
        helper?.setText(R.id.item_otc_buy_submit_btn, item?.sideText)
        // Registers the button as a child click, so the adapter's item child click listener
        // receives the tap with this row's position.
        helper?.addOnClickListener(R.id.item_otc_buy_submit_btn)
        // A fresh icon adapter and horizontal layout manager are set on every bind. A recycled row
        // therefore never keeps the previous advert's payment list.
        val iconAdapter = OTCPayIconAdapter(item?.payments)
        helper?.getView<RecyclerView>(R.id.item_otc_pay_type_list)?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        helper?.getView<RecyclerView>(R.id.item_otc_pay_type_list)?.adapter = iconAdapter
    }
}
