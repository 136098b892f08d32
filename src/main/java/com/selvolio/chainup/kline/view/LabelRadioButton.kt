package com.selvolio.chainup.kline.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.AppCompatRadioButton
import android.util.AttributeSet

/**
 * K线详情的刻度、指标标签：一个带底色的可选文字，setLabelEnable 切换是否显示选中底色
 */
class LabelRadioButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    private val label = GradientDrawable()

    init {
        buttonDrawable = null
    }

    fun setLabelEnable(enable: Boolean) {
        background = if (enable) label else null
    }

    fun setLabelBackgroundColor(color: Int) {
        label.setColor(color)
        background = label
    }
}
