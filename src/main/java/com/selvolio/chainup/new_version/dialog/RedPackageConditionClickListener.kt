/*
 * Handles clicks in the red-package condition dialog. Cancel closes the dialog. The go-set button
 * closes it and then opens a screen chosen from the user's certification level and security
 * status.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificaionSuccessActivity
import com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificationActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import kotlin.jvm.internal.Ref

internal class RedPackageConditionClickListener(
        var userInfo: Ref.ObjectRef<UserInfoData>,
        var context: Context) : OnViewClickListener {
    override fun onViewClick(holder: BindViewHolder?, view: View, dialog: TDialog) {
        when (view.id) {
            R.id.tv_cancel -> dialog.dismiss()
            com.selvolio.chainup.R.id.tv_goto_set -> {
                dialog.dismiss()
                // Levels 0, 2 and 3 open a certification screen. Any other level, such as 1, falls
                // through to the security check. That check opens safety settings only when
                // neither Google nor mobile verification is on, so a fully set-up user just sees
                // the dialog close.
                when (userInfo.element.authLevel) {
                    0 -> RealNameCertificaionSuccessActivity.enter(context)
                    2, 3 -> RealNameCertificationActivity.enter(context)
                    else -> if (!(userInfo.element.googleStatus == 1 || userInfo.element.isOpenMobileCheck() == 1)) {
                        SafetySettingActivity.enter2(context)
                    }
                }
            }
        }
    }
}
