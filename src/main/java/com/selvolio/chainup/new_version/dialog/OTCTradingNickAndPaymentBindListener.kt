/*
 * Marks two status rows in a dialog, the nickname row and the collect row. Each row is shown as
 * one pair of icon and text colour: either fiat_complete with main_blue or fiat_unfinished with
 * normal_text_color. The state is read from the given UserInfoData and paymentStatus on each
 * bindView call, and nothing is kept between calls. Only the first row's text is set here; the
 * second row keeps the text its layout already has.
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

//昵称和收款
internal class OTCTradingNickAndPaymentBindListener(
    private val context: Context,
    private val userInfo: UserInfoData,
    private val paymentStatus: Boolean
) : OnBindViewListener {

    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setText(
            R.id.tv_money_password,
            context.getString(R.string.nickname)
        )

        // The first row is complete exactly when nickName is non-empty, for example "abc", and
        // unfinished for "".
        if (userInfo.nickName.isEmpty()) {
            viewHolder?.getView<ImageView>(R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(R.id.iv_money_password)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_money_password)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
        }
        // The second row is complete only when nickName is empty and paymentStatus is false. For
        // example, nickName "abc" gives unfinished whatever paymentStatus is, and nickName "" with
        // paymentStatus true also gives unfinished.
        if (userInfo.nickName.isNotEmpty()) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_collect_money)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(R.id.tv_collect_money)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            if (paymentStatus) {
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
