/*
 * Handles clicks in the adjust-margin dialog. Confirm checks the shared amount, turns it into a
 * signed string and passes it to the listener. Cancel only dismisses the dialog.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.bean.UserPositionBean
import kotlin.jvm.internal.Ref

class AdjustDepositClickListener (private val depositAmount: Ref.ObjectRef<String>,
                                  private val context: Context,
                                  private val isAdd: Ref.BooleanRef,
                                  private val position: UserPositionBean.Position,
                                  private val listener: NewDialogUtils.DialogBottomAloneListener) : OnViewClickListener {

    /**
     * Confirm runs its checks in order: empty, then zero, then over the limit. Each failed check
     * returns before the listener is called.
     */
    override fun onViewClick(holder: BindViewHolder, view: View, dialog: TDialog) {
        when (view.id) {
            R.id.btn_adjust_deposit -> {
                // An empty amount makes the click do nothing, and the dialog stays open.
                if(TextUtils.isEmpty(depositAmount.element)) {
                    return
                }
                // A zero value such as "0.00" closes the dialog and shows a snackbar instead of
                // submitting anything.
                if(depositAmount.element.toDouble() == 0.0) {
                    dialog.dismiss()
                    DisplayUtil.showSnackBar(((context as AppCompatActivity).window.decorView), context.getString(R.string.transfer_tip_emptyVolume),false)
                    return
                }
                // Only additions are bounded, and the bound is exclusive. With canUseMargin 1.5,
                // the amount "1.5" is rejected. A null canUseMargin counts as 0, so any positive
                // addition is rejected. Removals are not checked here.
                if (isAdd.element &&
                        depositAmount.element.toDouble() >= (position.canUseMargin ?: 0.0)) {
                    dialog.dismiss()
                    DisplayUtil.showSnackBar(((context as AppCompatActivity).window.decorView), context.getString(R.string.contract_tip_volumeError),false)
                    return
                }
                // For example, "0.3" gives "0.3" when adding and "-0.3" when subtracting.
                val params = if(isAdd.element) depositAmount.element else "-" + depositAmount.element
                listener?.returnContent(params)
                // The soft input mode is set before dismissing, and then the keyboard is hidden
                // through the activity's decor view token. Both casts need the context to be an
                // AppCompatActivity, or they throw ClassCastException.
                dialog.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialog.dismiss()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                Log.d("=isActive=", "=======" + imm.isActive + "===========")
                imm.hideSoftInputFromWindow((context as AppCompatActivity).window?.decorView?.windowToken, 0)
            }
            com.chainup.exchange.kk.R.id.tv_cancel ->                 //取消
                dialog.dismiss()
        }
    }
}
