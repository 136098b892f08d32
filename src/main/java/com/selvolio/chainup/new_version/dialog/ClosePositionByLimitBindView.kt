/*
 * Binds the close-by-limit-order dialog. It shows the quote symbol, limits the price input and
 * watches both the price and amount fields. The close button is enabled, and the price and mount
 * Refs are written, only while both fields pass the same check. ClosePositionByLimitClickListener
 * takes Refs of the same types and reads them on confirm, so the values are shared only when both
 * get the same instances.
 */
package com.selvolio.chainup.new_version.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.treaty.bean.UserPositionBean
import kotlin.jvm.internal.Ref

class ClosePositionByLimitBindView(private val position: UserPositionBean.Position, private val price: Ref.ObjectRef<String>,private val mount:Ref.IntRef) :OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        // The label shows position.quoteSymbol as it is. A null symbol leaves the text null.
        holder?.getView<TextView>(R.id.tv_coin)?.let {
            it.text = position.quoteSymbol
        }
        val button = holder?.getView<CommonlyUsedButton>(com.selvolio.chainup.R.id.btn_close_position)
        val et_price = holder?.getView<EditText>(R.id.et_price)
        // The decimal filter uses the quote coin's showPrecision. It looks up "BTC" when
        // quoteSymbol is null, and uses 8 when the coin or its precision is missing.
        et_price?.let {
            val value = position.quoteSymbol ?: "BTC"
            it.filters = arrayOf(DecimalDigitsInputFilter(Contract2PublicInfoManager.getCoinByName(value)?.showPrecision
                    ?: 8))
        }
        val et_mount = holder?.getView<EditText>(R.id.et_mount)
        // Both fields have a watcher with the same test, so the button state always reflects both
        // fields, whichever one was edited last.
        et_price?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The Refs are written (both, whichever field changed) only while both fields pass
                // isEnable and the amount fits in an Int. Otherwise they keep their last accepted values.
                if(NewDialogUtils.isEnable(et_price) && NewDialogUtils.isEnable(et_mount) && et_mount?.text.toString().toIntOrNull() != null){
                    button?.isEnable(true)
                    price.element = s.toString()
                    mount.element = et_mount?.text.toString().toInt()
                }else{
                    // When the test fails, the button is disabled and both Refs keep their earlier
                    // values.
                    button?.isEnable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_mount?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The amount must parse as an Int. "10" passes, while "1.5", "" or a number beyond
                // the Int range fails.
                if(NewDialogUtils.isEnable(et_price) && NewDialogUtils.isEnable(et_mount) && s.toString().toIntOrNull() != null){
                    button?.isEnable(true)
                    mount.element = s.toString().toInt()
                    price.element = et_price?.text.toString()
                }else{
                    button?.isEnable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }
}
