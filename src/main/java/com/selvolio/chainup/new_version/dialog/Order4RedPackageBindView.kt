/*
 * Shows the red packet's money and coin in tv_money, joined by one space. A null bean or a null
 * field appears as the text "null".
 */
package com.selvolio.chainup.new_version.dialog

import android.widget.TextView
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.redpackage.bean.TempBean

class Order4RedPackageBindView(private val bean: TempBean?) : OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        holder?.getView<TextView>(R.id.tv_money)?.let {
            it.text = bean?.money + " " + bean?.coin
        }
        holder?.getView<TextView>(R.id.tv_account)
    }
}
