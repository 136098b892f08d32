package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CashFlowTypeBean

/**
 * The cash-flow filter's scene choices, one label each; a tap selects one label (a second tap
 * clears it). getLables gives the selected scene, or an empty key (every scene) when none is.
 */
class CashFlowLabelsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val lables = arrayListOf<CashFlowTypeBean.CenceList>()
    private var selected = -1

    init {
        orientation = VERTICAL
    }

    fun setLables(list: List<CashFlowTypeBean.CenceList>) {
        lables.clear()
        lables.addAll(list)
        removeAllViews()
        lables.forEachIndexed { index, lable ->
            val view = TextView(context)
            view.text = lable.key_text
            view.setPadding(16, 12, 16, 12)
            view.setOnClickListener { select(if (selected == index) -1 else index) }
            addView(view)
        }
        select(-1)
    }

    fun clearLables() {
        select(-1)
    }

    fun getLables(): CashFlowTypeBean.CenceList =
        if (selected in lables.indices) lables[selected] else CashFlowTypeBean.CenceList("", "")

    private fun select(index: Int) {
        selected = index
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
            getChildAt(i).setBackgroundResource(if (i == index) R.color.main_blue else android.R.color.transparent)
        }
    }
}
