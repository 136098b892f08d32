/*
 * Renders deposit records: status text coloured by status code, the amount and unlocked amount as
 * HTML with the figure in a fixed font colour, and start and expiry times formatted from long
 * timestamps. A null item throws at the non-null assertions.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositDetailBean
import com.selvolio.chainup.util.BigDecimalUtils

open class DepositDetailAdapter(data:ArrayList<DepositDetailBean.DepositBean>)  :BaseQuickAdapter<DepositDetailBean.DepositBean,BaseViewHolder>(R.layout.item_deposit_detail_adapter,data) {
    override fun convert(helper: BaseViewHolder?, item: DepositDetailBean.DepositBean?) {
        // Status 0 uses main_color, 1 new_green and 2 white; any other value keeps the text colour
        // the recycled row already had.
        when (item?.status) {
            0 -> {
                helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.main_color))
            }
            1 -> helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.new_green))
            2 -> helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.white))
        }
        helper?.setText(R.id.tv_status,mContext.getString(R.string.charge_text_state) + ": " + item?.statusText)
        // showDNormal formats the amount before it is placed inside the font tag, and
        // Html.fromHtml turns the string into styled text.
        helper?.setText(R.id.tv_amount,Html.fromHtml("${mContext.getString(R.string.deposit_detail_amount)} <font color='#CBD3E4'>${BigDecimalUtils.showDNormal(item!!.amount)}</font>"))
        helper?.setText(R.id.tv_release,Html.fromHtml("${mContext.getString(R.string.deposit_detail_release)} <font color='#CBD3E4'>${BigDecimalUtils.showDNormal(item!!.unlocked_amount)}</font>"))

        // Both timestamps use the pattern yyyy-MM-dd HH:mm:ss; a null startDate or expireDate
        // throws.
        helper?.setText(R.id.tv_begin_time, mContext.getString(R.string.new_cash_flow_begin_time) + " " +  DateUtils.longToString("yyyy-MM-dd HH:mm:ss",item?.startDate!!))
        helper?.setText(R.id.tv_end_time, mContext.getString(R.string.deposit_detail_end_time) + " " + DateUtils.longToString("yyyy-MM-dd HH:mm:ss",item?.expireDate!!))

    }
}
