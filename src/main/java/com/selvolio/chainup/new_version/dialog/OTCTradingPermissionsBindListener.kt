/*
 * Marks three status rows in a permissions dialog from one UserInfoData: nickname, google and
 * real-name certification. Each row becomes fiat_complete with main_blue when its condition holds
 * and fiat_unfinished with normal_text_color otherwise. No text or visibility is changed. The
 * nickname text id comes from com.chainup.exchange.kk.R while every other id comes from
 * com.selvolio.chainup.R, so both must resolve to views in the bound layout or the safe calls
 * quietly skip them.
 */
package com.selvolio.chainup.new_version.dialog

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.utils.ColorUtil

/**
 * 权限设置
 */
internal class OTCTradingPermissionsBindListener(
    private val userInfo: UserInfoData
) : OnBindViewListener {

    override fun bindView(viewHolder: BindViewHolder?) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one marks the nickname row
        // unfinished.
        if (TextUtils.isEmpty(userInfo.nickName)) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_nickname)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.chainup.exchange.kk.R.id.tv_nickname)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_nickname)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(com.chainup.exchange.kk.R.id.tv_nickname)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
        }


        // The google row is complete when either isOpenMobileCheck or googleStatus equals 1. For
        // example, isOpenMobileCheck 1 with googleStatus 0 gives complete, and only both values
        // differing from 1 give unfinished.
        if (userInfo.isOpenMobileCheck != 1 && userInfo.googleStatus != 1) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_google)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_google)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_google)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_google)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
        }

        // authLevel must equal exactly 1 for the certification row to show complete.
        if (userInfo.authLevel != 1) {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_realname_certification)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_unfinished)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_realname_certification)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.normal_text_color))
        } else {
            viewHolder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_realname_certification)
                ?.setImageResource(com.selvolio.chainup.R.mipmap.fiat_complete)
            viewHolder?.getView<TextView>(com.selvolio.chainup.R.id.tv_realname_certification)
                ?.setTextColor(ColorUtil.getColor(com.selvolio.chainup.R.color.main_blue))
        }

    }
}
