/*
 * Marks two rows in a security dialog from UserInfoData.isCapitalPwordSet and the given
 * paymentStatus. Each row is set to fiat_complete with main_blue or fiat_unfinished with
 * normal_text_color, and no text is changed. All ids come from com.selvolio.chainup.R.
 */
package com.selvolio.chainup.new_version.dialog

import android.widget.ImageView
import android.widget.TextView

import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.utils.ColorUtil

internal class OTCTradingSecurityBindListener(
    private val userInfo: UserInfoData,
    private val paymentStatus: Boolean
) : OnBindViewListener {

    override fun bindView(viewHolder: BindViewHolder?) {
        // Only isCapitalPwordSet equal to 1 marks the first row complete; 0 or any other value
        // leaves it unfinished.
        if (userInfo.isCapitalPwordSet != 1) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
        }

        // The second row depends on the first. When isCapitalPwordSet is 1 the second row is
        // always unfinished, and only otherwise does paymentStatus decide. Traced:
        // isCapitalPwordSet 1 gives unfinished for both paymentStatus values, while
        // isCapitalPwordSet 0 gives complete with paymentStatus true and unfinished with false. So
        // the two rows are never complete together.
        if (userInfo.isCapitalPwordSet == 1) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_collect_money)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_collect_money)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            if (!paymentStatus) {
                viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_collect_money)
                    ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
                viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_collect_money)
                    ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
            } else {
                viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_collect_money)
                    ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
                viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_collect_money)
                    ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
            }
        }
    }
}
