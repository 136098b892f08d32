package com.selvolio.chainup.new_version.dialog

import android.support.v4.content.ContextCompat
import android.view.View
import com.selvolio.chainup.R

/**
 * The line under the dialog's input field takes the accent colour while the field has focus.
 */
internal class AloneEdittextFocusChangeListener(private val viewLine: View?) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val line = viewLine ?: return
        line.setBackgroundColor(ContextCompat.getColor(line.context,
                if (hasFocus) R.color.button_normal_views else R.color.divider_views))
    }
}
