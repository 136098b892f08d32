/*
 * Detects and hides the soft keyboard for an activity's window.
 */
package com.selvolio.chainup.new_version.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘
 */
object SoftKeyboardUtils {

    /**
     * 窗口可见区域比屏幕矮出四分之一以上时，认为软键盘正在显示
     */
    fun isSoftShowing(activity: Activity): Boolean {
        val screenHeight = activity.window.decorView.height
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        // Example: decor height 2000 and visible bottom 1200 leave a gap of 800, which exceeds
        // 500, so the keyboard counts as showing.
        return screenHeight - rect.bottom > screenHeight / 4
    }

    fun hideSystemSoftKeyboard(activity: Activity) {
        // With no focused view, the decor view supplies the window token, so there is always a
        // token to pass.
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
