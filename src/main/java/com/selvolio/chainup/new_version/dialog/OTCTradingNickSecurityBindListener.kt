/*
 * Sets the labels and status marks of two rows in a dialog. The first row is labelled with the
 * nickname string and marked by whether UserInfoData.nickName is empty. The second row is labelled
 * with title_verify and marked by authLevel. Each row ends as either fiat_complete with main_blue
 * or fiat_unfinished with normal_text_color.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.utils.ColorUtil

internal class OTCTradingNickSecurityBindListener(
    private val context: Context,
    private val userInfo: UserInfoData
) : OnBindViewListener {


    override fun bindView(viewHolder: BindViewHolder?) {


        // The labels come from string resources through the stored context, so they follow that
        // context's locale.
        viewHolder?.setText(
            R.id.tv_money_password,
            context.getString(R.string.nickname)
        )
        viewHolder?.setText(
            R.id.tv_collect_money,
            context.getString(R.string.title_verify)
        )

        // An empty nickName ("") marks the first row unfinished, and any non-empty value marks it
        // complete.
        if (userInfo.nickName.isEmpty()) {
            viewHolder?.getView<ImageView>(R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(R.color.main_blue))
        }

        // Only authLevel exactly 1 counts as complete; 0, 2 or any other value leaves the second
        // row unfinished.
        if (userInfo.authLevel != 1) {
            viewHolder?.getView<ImageView>(R.id.iv_collect_money)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(R.id.tv_collect_money)
                ?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(R.id.iv_collect_money)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(R.id.tv_collect_money)
                ?.setTextColor(ColorUtil.getColor(R.color.main_blue))
        }
    }


}
