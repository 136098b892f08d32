package com.selvolio.chainup.new_version.utils

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.widget.ImageButton
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.ChainUpApp

/**
 * 颜色工具：涨跌颜色跟随用户的红绿设置（PublicInfoManager.getColorType）
 */
object ColorUtil {

    fun getColor(resId: Int): Int {
        return ContextCompat.getColor(ChainUpApp.appContext, resId)
    }

    /**
     * 涨(isRise 为 true)或跌的主色
     */
    fun getMainColorType(isRise: Boolean = true): Int {
        return PublicInfoManager.getInstance().getColorType(isRise)
    }

    /**
     * 涨跌主色的浅色版（20% 不透明），用作深度条的底色
     */
    fun getMinorColorType(isRise: Boolean = true): Int {
        return ColorUtils.setAlphaComponent(getMainColorType(isRise), 0x33)
    }

    /**
     * 盘口显示方式的图标：0 买卖盘，1 只看买盘，2 只看卖盘
     */
    fun setTapeIcon(imageButton: ImageButton?, tape: Int) {
        imageButton?.setImageResource(
            when (tape) {
                1 -> R.drawable.ic_tape_buy
                2 -> R.drawable.ic_tape_sell
                else -> R.drawable.ic_tape_all
            }
        )
    }

    /**
     * 选中时为涨(或跌)主色的背景，未选中透明
     */
    fun getCheck4StateListDrawable(isRise: Boolean = true): StateListDrawable {
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), ColorDrawable(getMainColorType(isRise)))
            addState(intArrayOf(), ColorDrawable(getColor(R.color.transparent_views)))
        }
    }

    /**
     * 选中时白字，未选中为普通文字色
     */
    fun getCheck4ColorStateList(isRise: Boolean = true): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(getColor(R.color.white_views), getColor(R.color.normal_text_views))
        )
    }
}
