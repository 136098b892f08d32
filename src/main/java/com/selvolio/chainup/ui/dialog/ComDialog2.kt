/*
 * A dialog that uses the layout_com_dialog layout and, once created, sizes its window to the full
 * screen width with a wrap-content height, centered. The theme resource is passed to Dialog. The
 * other constructor parameters have defaults, so callers may omit them.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.selvolio.chainup.R

class ComDialog2 : Dialog {
    private val mobileCode: String
    private var myAccount: String = ""
    private val countryCode: String
    private var ver_type: Int = 0

    constructor (context: Context?, themeResId: Int, verType: Int = 0, account: String = "", countryCode: String = "") : super(
        context,
        themeResId
    ) {
        mobileCode = ""
        this.countryCode = ""


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.layout_com_dialog)
        setOrientation()

    }

    /**
     * Called from onCreate after setContentView. The attributes are read, changed and written back
     * with setAttributes so the new width and height take effect.
     */
    fun setOrientation() {
        val window: Window = this.getWindow()!!
        val lp: WindowManager.LayoutParams? = window.getAttributes()
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
            window.setAttributes(lp)

        }
    }

    interface OnConfirmClickListener {
        fun onClick(v: View)
    }

}
