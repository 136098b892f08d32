/*
 * Binds each received red packet into a row: nickname, date, amount with the upper-cased symbol,
 * the new and lucky flag icons, and a converted value from RateManager.
 */
package com.selvolio.chainup.redpackage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.DateUtils
import com.selvolio.chainup.redpackage.bean.ReceiveRedPackageBean

import java.math.BigDecimal

class ReceiveAdapter(data: List<ReceiveRedPackageBean>, var isDetail: Boolean = false) :
    BaseQuickAdapter<ReceiveRedPackageBean, BaseViewHolder>(R.layout.item_red_package_detail, data) {

    override fun convert(helper: BaseViewHolder?, item: ReceiveRedPackageBean?) {
        helper?.setText(R.id.tv_nickname, item?.nickName)
        // setGone shows the icon only when isNew() returns exactly 1 and hides it otherwise.
        helper?.setGone(R.id.iv_new_flag, item?.isNew() == 1)

        // In detail mode the timestamp includes hours, minutes and seconds; otherwise it shows
        // only the day. A null ctime is formatted as 0.
        val date: String = if (isDetail)
            DateUtils.getYearMonthDayHourMinSecondMS(item?.ctime ?: 0)
        else
            DateUtils.getYearMonthDayMS(item?.ctime ?: 0)

        helper?.setText(R.id.tv_date, date)
        helper?.setText(R.id.tv_amount, "${BigDecimal(item?.amount.toString()).toPlainString()} ${item?.coinSymbol?.toUpperCase()}")
        helper?.setGone(R.id.iv_new_flag, item?.isNew() == 1)
        helper?.setGone(R.id.iv_lucky_flag, item?.isLucky() == 1)
        // A missing symbol is passed to the rate lookup as an empty string.
        helper?.setText(R.id.tv_convert, RateManager.getCNYByCoinName(item?.coinSymbol ?: "", item?.amount.toString()))
    }
}
