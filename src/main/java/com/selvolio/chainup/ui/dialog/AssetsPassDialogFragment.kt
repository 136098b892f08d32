/*
 * Shows a full-screen dialog anchored to the bottom of the screen, drawn over a bitmap built from
 * the host activity, where the user types a password. The close icon dismisses the dialog. Confirm
 * passes the trimmed, non-empty password to the registered listener and does not dismiss, so the
 * listener decides when to close.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import com.selvolio.chainup.R
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.wedegit.ClearEditText

class AssetsPassDialogFragment : RxDialogFragment() {

    /**
     * If null, confirm taps read the field but nothing receives the value.
     */
    var mListener: AssetsCertListener? = null

    fun setAssetsCertListener(listener: AssetsCertListener) {
        mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mContext = activity
        val view = mContext?.layoutInflater?.inflate(R.layout.fragment_assets_pass_dialog, null)
        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        view?.findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            // Trimmed, so an entry of only spaces counts as empty and is ignored.
            val pass = view?.findViewById<ClearEditText>(R.id.et_pass)?.text.toString().trim()
            if (TextUtils.isEmpty(pass)) return@setOnClickListener
            mListener?.onAssetsCert(pass)
        }
        val dialog = Dialog(mContext, R.style.LoginDialogStyle)
        dialog.setContentView(view)
        dialog.show()
        val window = dialog.window
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The window background becomes the bitmap that BitmapUtils.getBlurBackgroundDrawer
        // produces from the activity.
        window.setBackgroundDrawable(BitmapDrawable(resources, BitmapUtils.getBlurBackgroundDrawer(activity)))
        window.setGravity(Gravity.BOTTOM)
        //去掉Dialog默认的padding
        decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Both dimensions match the parent, so the content fills the window even though gravity is
        // bottom.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.dimAmount = 0.8f
        window.attributes = lp
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind
        // it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // The layout-fullscreen flag lets the content extend under the status bar.
        decorView.systemUiVisibility = uiOptions
        return dialog
    }

    interface AssetsCertListener {
        fun onAssetsCert(pass: String)
    }

}
