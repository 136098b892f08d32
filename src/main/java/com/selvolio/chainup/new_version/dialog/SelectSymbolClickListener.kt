/*
 * Handles the buttons of the symbol picker dialog. Confirm passes the index recorded by
 * SelectSymbolBindViewListener to the caller's DialogOnItemClickListener and then closes the
 * dialog; cancel just closes it.
 */
package com.selvolio.chainup.new_version.dialog

import android.util.Log
import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener
import com.wx.wheelview.widget.WheelView
import com.selvolio.chainup.redpackage.bean.RedPackageInitInfo
import kotlin.jvm.internal.Ref

internal class SelectSymbolClickListener(var i: Ref.IntRef,
                                         var wheelView: Ref.ObjectRef<WheelView<RedPackageInitInfo.Symbol>?>,
                                         var listener: NewDialogUtils.DialogOnItemClickListener) : OnViewClickListener {

    override fun onViewClick(holder: BindViewHolder?, view: View, dialog: TDialog?) {
        when(view.id){
            R.id.tv_cancel ->{
                dialog!!.dismiss()
            }
            com.selvolio.chainup.R.id.tv_confirm ->{
                // Logs the recorded position beside the wheel's own selectedItemPosition, so the
                // two can be compared while debugging.
                Log.d("XX","===XXX===="+i.element+","+wheelView.element?.selectedItemPosition+"======")
                // A negative recorded value, for example -1, becomes index 0, so confirming then
                // reports the first symbol. Any value of zero or more is passed on unchanged.
                var index=if(i.element<0)0 else i.element
                listener.clickItem(index)
                dialog?.dismiss()
            }
        }
    }
}
