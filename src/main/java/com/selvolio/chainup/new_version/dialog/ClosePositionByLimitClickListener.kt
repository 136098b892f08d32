/*
 * Handles clicks in the close-by-limit dialog. Confirm checks the amount against the position's
 * volume, sends "price/amount" to the listener and hides the keyboard. Cancel only dismisses.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.support.v7.app.AppCompatActivity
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

class ClosePositionByLimitClickListener(private val mount: Ref.IntRef,
                                        private val position: UserPositionBean.Position,
                                        private val context: Context,
                                        private val listener: NewDialogUtils.DialogBottomAloneListener,
                                        private val price: Ref.ObjectRef<String>) : OnViewClickListener {

    override fun onViewClick(holder: BindViewHolder, view: View, dialog: TDialog) {
        when (view.id) {
            R.id.btn_close_position -> {
                // The bound is inclusive, and a null volume counts as 0. With volume 10, an amount
                // of 12 closes the dialog with a snackbar showing the maximum, while 10 is sent.
                // The price is not checked here.
                if(mount.element > position.volume ?: 0) {
                    dialog.dismiss()
                    DisplayUtil.showSnackBar(((context as AppCompatActivity).window.decorView), "当前仓位的最大数量为" + position.volume,false)
                    return
                }
                // For example, price "0.025" and mount 3 give "0.025/3".
                val params = "${price.element}/${mount.element}"
                listener?.returnContent(params)
                // The keyboard is hidden after dismissing, as in the adjust-margin dialog. Both
                // casts need the context to be an AppCompatActivity.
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
