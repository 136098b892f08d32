package com.selvolio.chainup.new_version.dialog

import android.widget.CheckBox
import android.widget.CompoundButton
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import kotlin.jvm.internal.Ref

internal class TradingOtcCancelOrderBindListener(private val isTurelyChecked: Ref.BooleanRef) : OnBindViewListener {

    override fun bindView(holder: BindViewHolder?) {
        // Keeps the flag in step with the current checked state of the box.
        holder?.getView<CheckBox>(R.id.cb_pay)?.setOnCheckedChangeListener { buttonView, isChecked ->
            isTurelyChecked.element = isChecked
        }
    }
}
