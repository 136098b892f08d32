/*
 * Sets up the symbol picker dialog. The dialog's WheelView is stored in a shared ObjectRef, given
 * an adapter, the symbol list, a Holo skin and colours, and a selection listener. That listener
 * writes the chosen position into a shared IntRef. SelectSymbolClickListener receives the same two
 * refs and reads them when the user confirms.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.support.v4.content.ContextCompat
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.wx.wheelview.widget.WheelView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.redpackage.adapter.WheelViewAdapter
import com.selvolio.chainup.redpackage.bean.RedPackageInitInfo
import kotlin.jvm.internal.Ref

internal class SelectSymbolBindViewListener(var wheelView: Ref.ObjectRef<WheelView<RedPackageInitInfo.Symbol>?>,
                                            var context: Context,
                                            var data: ArrayList<RedPackageInitInfo.Symbol>,
                                            var i: Ref.IntRef) : OnBindViewListener {

    override fun bindView(holder: BindViewHolder?) {
        // The ref is overwritten on every bind. If the holder is null, it becomes null and every
        // following wheel call is skipped through the safe calls.
        wheelView.element = holder?.getView<WheelView<RedPackageInitInfo.Symbol>>(R.id.wheelview)
        wheelView.element?.setWheelAdapter(WheelViewAdapter(context))
        // The selected text uses text_color and the other rows normal_text_color. The Holo border
        // and background come from line_color and bg_card_color.
        val style = WheelView.WheelViewStyle()
        style.selectedTextColor = ContextCompat.getColor(context, R.color.text_color)
        style.textColor = ContextCompat.getColor(context, R.color.normal_text_color)
        style.holoBorderColor = ColorUtil.getColor(R.color.line_color)
        style.backgroundColor = ColorUtil.getColor(R.color.bg_card_color)

        wheelView.element?.setSkin(WheelView.Skin.Holo)
        wheelView.element?.setWheelData(data)
        wheelView.element?.setStyle(style)

        // 记录当前选中的位置
        wheelView.element?.setOnWheelItemSelectedListener { position, _ -> i.element = position }

    }
}
