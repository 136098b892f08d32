/*
 * Shows the red-package condition dialog's two requirement rows, real-name certification and
 * two-factor security, as done or not done. Each row swaps its icon and text colour. The user data
 * is read through a Ref.ObjectRef at bind time, so the dialog reflects whatever value the caller
 * holds then.
 */
package com.selvolio.chainup.new_version.dialog

import android.widget.ImageView
import android.widget.TextView
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.utils.ColorUtil
import kotlin.jvm.internal.Ref

internal class RedPackageConditionBindViewListener(var userInfo: Ref.ObjectRef<UserInfoData>) : OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        // Only authLevel 1 counts as certified here; every other level, including 0, 2 and 3,
        // shows the unfinished icon and normal text colour.
        if (userInfo.element.authLevel == 1) {
            holder?.getView<ImageView>(R.id.iv_realname_certification)?.setImageResource(R.mipmap.fiat_complete)
            holder?.getView<TextView>(R.id.tv_realname_certification)?.setTextColor(ColorUtil.getColor(R.color.main_blue))
        } else {
            holder?.getView<ImageView>(R.id.iv_realname_certification)?.setImageResource(R.mipmap.fiat_unfinished)
            holder?.getView<TextView>(R.id.tv_realname_certification)?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        }
        // Either Google authentication (googleStatus 1) or mobile check (isOpenMobileCheck() 1) is
        // enough to mark the security row complete.
        if (userInfo.element.googleStatus == 1 || userInfo.element.isOpenMobileCheck() == 1) {
            holder?.getView<ImageView>(R.id.iv_google)?.setImageResource(R.mipmap.fiat_complete)
            holder?.getView<TextView>(R.id.tv_google)?.setTextColor(ColorUtil.getColor(R.color.main_blue))
        } else {
            holder?.getView<ImageView>(R.id.iv_google)?.setImageResource(R.mipmap.fiat_unfinished)
            holder?.getView<TextView>(R.id.tv_google)?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        }
    }
}
