/*
 * Fills the adjust-margin dialog from one position and writes the user's choices into the Ref
 * holders passed to the constructor. The radio group sets isAdd and relabels the amount input. The
 * amount field's watcher copies each edit into depositAmount and turns the confirm button on or
 * off. The position rows show the signed volume, the used margin and the usable margin, cut to
 * precision. AdjustDepositClickListener takes the same kinds of Ref and reads them on confirm, so
 * values pass between the two only when both get the same instances.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.view.PositionITemView
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.treaty.bean.UserPositionBean
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.backgroundColorResource

/**
 * isAdd and depositAmount are mutable holders, not values. Writes made here can be seen by any
 * other object holding the same Ref, and this class never reads them back.
 */
class AdjustDepositBindView (private val context: Context,
                             private val isAdd: Ref.BooleanRef,
                             private val position: UserPositionBean.Position,
                             private val depositAmount: Ref.ObjectRef<String>) : OnBindViewListener {

    /**
     * Each view lookup below is null-safe, so a null holder binds nothing and throws nothing.
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        if (viewHolder != null) {
            // Only a listener is set here. Until the user changes the selection, isAdd keeps the
            // caller's initial value, and the hint and title stay as the layout sets them.
            viewHolder.getView<RadioGroup>(R.id.rg_deposit)?.let {
                it.setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.rb_add_deposit -> {
                            (viewHolder.getView<View>(com.chainup.exchange.kk.R.id.et_deposit_amount) as EditText).hint = context.getString(R.string.contract_text_increaseMarginVolume)
                            (viewHolder.getView<View>(R.id.tv_deposit_title) as TextView).text = context.getString(R.string.contract_text_increaseMarginVolume)
                            // Picking "add" makes the click listener submit the amount unsigned
                            // and check it against the usable margin.
                            isAdd.element = true
                        }
                        R.id.rb_sub_deposit -> {
                            (viewHolder.getView<View>(com.chainup.exchange.kk.R.id.et_deposit_amount) as EditText).hint = context.getString(R.string.contract_text_decreaseMarginVolume)
                            (viewHolder.getView<View>(R.id.tv_deposit_title) as TextView).text = context.getString(R.string.contract_text_decreaseMarginVolume)
                            // Picking "subtract" makes the click listener prefix the amount with a
                            // minus sign.
                            isAdd.element = false
                        }
                    }
                }
            }
        }

        val pit_position_amount: PositionITemView? = viewHolder?.getView(R.id.pit_position_amount)
        // Only a side exactly equal to "BUY" counts as long. Any other value, including null,
        // takes the minus branch. For example, a BUY volume of 5 shows "+5" in the main colour for
        // true.
        if (position.side == "BUY") {
            pit_position_amount?.value = "+" + position.volume
            pit_position_amount?.tailValueColor = ColorUtil.getMainColorType(true)
        } else {
            pit_position_amount?.value = "-" + position.volume
            pit_position_amount?.tailValueColor = ColorUtil.getMainColorType(false)
        }

        val pit_allocated_deposit: PositionITemView? = viewHolder?.getView(R.id.pit_allocated_deposit)
        // The margin is turned into a string before cutDespoitByPrecision trims it for display.
        // The same is done for canUseMargin below.
        val allocatedAmount = Contract2PublicInfoManager.cutDespoitByPrecision(position.usedMargin.toString())
        pit_allocated_deposit?.value = allocatedAmount
        pit_allocated_deposit?.title = context.getString(R.string.contract_allocated_margin) + " (BTC)"

        val pit_available_deposit: PositionITemView? = viewHolder?.getView(R.id.pit_available_deposit)
        val available = Contract2PublicInfoManager.cutDespoitByPrecision(position.canUseMargin.toString())
        pit_available_deposit?.value = available
        pit_available_deposit?.title = context.getString(R.string.contract_text_assignedMargin) + "(BTC)"

        viewHolder?.getView<TextView>(com.chainup.exchange.kk.R.id.tv_base_symbol)?.let {
            it.text = "BTC"
        }

        val btn_adjust_deposit = viewHolder?.getView<TextView>(R.id.btn_adjust_deposit)
        val et_deposit_amount = viewHolder?.getView<EditText>(com.chainup.exchange.kk.R.id.et_deposit_amount)


        // The filter is built with the BTC coin's showPrecision, or with 8 when the coin or its
        // precision is null.
        et_deposit_amount?.let {
            it.filters = arrayOf(DecimalDigitsInputFilter(Contract2PublicInfoManager.getCoinByName("btc")?.showPrecision
                    ?: 8))
        }

        et_deposit_amount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit, including one that clears the field, overwrites depositAmount. An empty
            // text disables the button and colours it normal_text_color. Any non-empty text
            // enables it and colours it main_blue. Whether the text is zero or too large is
            // checked only on click.
            override fun afterTextChanged(s: Editable?) {
                depositAmount.element = s.toString()
                btn_adjust_deposit?.let {
                    it.isEnabled = !TextUtils.isEmpty(depositAmount.element)
                }

                if(TextUtils.isEmpty(depositAmount.element)) {
                    btn_adjust_deposit?.backgroundColorResource = R.color.normal_text_color
                } else {
                    btn_adjust_deposit?.backgroundColorResource = R.color.main_blue
                }
            }
        })
    }
}
