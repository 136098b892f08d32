/*
 * Reads screen size and density from a context that defaults to the application context, converts
 * dp and sp sizes to pixels, and shows a top snackbar. The snackbar is colored by whether it
 * reports success or failure. The Int converters delegate to Anko and return whole pixels, while
 * the Float overloads return the unrounded product, so with density 3 a size of 2.5f gives 7.5.
 */
package com.selvolio.chainup.new_version.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.androidadvance.topsnackbar.TSnackbar
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.ChainUpApp
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

object DisplayUtil {
    fun getScreenWidth(context: Context = ChainUpApp.appContext):Int{
        val dm = context.resources.displayMetrics
        return dm.widthPixels
    }

    fun getScreenHeight(context: Context = ChainUpApp.appContext):Int{
        val dm = context.resources.displayMetrics
        return dm.heightPixels
    }

    /**
     * 获取手机像素密度
     */
    fun getDisplayDensity(context: Context = ChainUpApp.appContext) : Float {
       return context.resources.displayMetrics.density
    }

    /**
     * 展示提示消息  (新版提示框)
     */
    fun showSnackBar(v: View?, text: String?, isSuc: Boolean = true) {
        try {
            if (v == null)
                return
            val mSnackbar = TSnackbar.make(v, text ?: "", TSnackbar.LENGTH_SHORT)
            val snackbarView = mSnackbar.view
            // Replaces the layout params with full width and a fixed 80dp height, so the
            // three-line centered text below has room.
            snackbarView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ChainUpApp.appContext.dip(80)
            )
            // isSuc picks the success color when true and the error color otherwise, so callers
            // that omit it get the success look.
            snackbarView.setBackgroundColor(ColorUtil.getColor(if (isSuc) R.color.feedback_success else R.color.feedback_error))
            val textViewInfo = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
            textViewInfo.setMinLines(3)
            textViewInfo.setSingleLine(false)
            textViewInfo.setTextColor(Color.WHITE)
            textViewInfo.gravity = Gravity.CENTER
            textViewInfo.textSize = 14f
            mSnackbar.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dip2px(dpValue: Int): Int {
        return ChainUpApp.appContext.dip(dpValue)
    }

    fun sp2px(spValue: Int): Int {
        return ChainUpApp.appContext.sp(spValue)
    }

    /**
     * Multiplies by density without rounding, so the caller chooses how to round.
     */
    fun dip2px(dpValue: Float): Float {
        return dpValue * ChainUpApp.appContext.resources.displayMetrics.density
    }

    /**
     * Uses scaledDensity, so the result follows the user's font scale as well as the screen
     * density.
     */
    fun sp2px(spValue: Float): Float {
        return spValue * ChainUpApp.appContext.resources.displayMetrics.scaledDensity
    }
}
