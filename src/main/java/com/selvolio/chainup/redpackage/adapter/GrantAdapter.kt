/*
 * Binds each sent red packet into a row of the sent list. The row shows the packet kind, the date,
 * the amount with its coin symbol, and a status with the claimed/total count.
 */
package com.selvolio.chainup.redpackage.adapter

import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.DateUtils
import com.selvolio.chainup.redpackage.bean.GrantRedPackageListBean

import java.math.BigDecimal

class GrantAdapter(data: ArrayList<GrantRedPackageListBean.RedPacket>) :
    BaseQuickAdapter<GrantRedPackageListBean.RedPacket, BaseViewHolder>(R.layout.item_grant_red_package, data) {

    val TAG = GrantAdapter::class.java.simpleName

    override fun convert(helper: BaseViewHolder?, item: GrantRedPackageListBean.RedPacket?) {
        Log.d(TAG, "========发出的红包:name:" + item?.toString() + "=====")
        val type = item?.type
        // Type 0 picks the identical-amount label. Any other value, null included, picks the
        // random label.
        val typeStr = if (type == 0) mContext.getString(R.string.redpacket_send_identical) else mContext.getString(
            R.string.redpacket_send_random
        )
        helper?.setText(R.id.tv_type, typeStr)

        val date = DateUtils.getYearMonthDayMS(item?.stime ?: 0)
        helper?.setText(R.id.tv_date, date)

        // toPlainString keeps the amount out of exponent notation, so 1E-8 shows as 0.00000001.
        helper?.setText(R.id.tv_amount, "${BigDecimal(item?.amount.toString()).toPlainString()} ${item?.coinSymbol}")
        val status = item?.status
        // Status 2 maps to the gone label and 3 to the expired label. Anything else gives an empty
        // string, so the row then starts with a space.
        val statusStr = if (status == 2) mContext.getString(R.string.redpacket_sendout_gone) else {
            if (status == 3) {
                mContext.getString(R.string.redpacket_sendout_expired)
            } else ""
        }
        // For status 3 with 4 of 10 claimed, this reads the expired label, a space, 4/10, then the
        // unit string.
        helper?.setText(R.id.tv_num, "$statusStr ${item?.redPacketGetCount}/${item?.redPacketAllCount}${mContext.getString(R.string.unit_red_package)}")

    }
}
