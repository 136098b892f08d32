/*
 * Renders one row per group of contracts, titled with the base symbol of the group's first entry,
 * with up to three buttons, one per entry. convert first shows or hides the buttons by group size.
 * It then highlights the button whose contract id matches
 * ContractPublicInfoManager.currentContract(), and finally labels each button by contract type and
 * maximum leverage. Button taps are registered as child clicks, so the screen hosting the adapter
 * receives them together with the row position.
 */
package com.selvolio.chainup.treaty.adapter

import android.support.v4.content.ContextCompat
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.treaty.bean.ContractBean

class ChooseContractAdapter(data: ArrayList<ArrayList<ContractBean>>) : BaseQuickAdapter<ArrayList<ContractBean>, BaseViewHolder>(R.layout.item_treaty_change, data) {

    val blue = ContextCompat.getColor(ChainUpApp.appContext, R.color.main_color)
    val transparent = ContextCompat.getColor(ChainUpApp.appContext, R.color.transparent)

    override fun convert(helper: BaseViewHolder?, item: ArrayList<ContractBean>) {
        // An empty group returns before item[0] is read.
        if (item.isNullOrEmpty()) return
        var baseSymbol = item[0].baseSymbol
        helper?.setText(com.chainup.exchange.kk.R.id.tv_title, baseSymbol)
        // Registers the three buttons with the adapter's item-child click listener; the clicked
        // view id tells which entry was tapped, with tv_1st, tv_2nd and tv_3rd standing for
        // entries 0, 1 and 2.
        helper?.addOnClickListener(R.id.tv_1st)?.addOnClickListener(R.id.tv_2nd)?.addOnClickListener(R.id.tv_3rd)
        // Positions 0 to 2 of this list line up with group entries 0 to 2; a button missing from
        // the layout is null and is skipped by the safe calls.
        val contrastList = arrayListOf(
            helper?.getView<SuperTextView>(R.id.tv_1st),
            helper?.getView<SuperTextView>(R.id.tv_2nd),
            helper?.getView<SuperTextView>(R.id.tv_3rd)
        )
        if (item.isNullOrEmpty()) return
        // Groups of more than three keep whatever visibility the recycled row last had, and any
        // fourth entry has no button and is skipped when styling.
        when (item.size) {
            1 -> {
                contrastList[0]?.visibility = View.VISIBLE
                contrastList[1]?.visibility = View.INVISIBLE
                contrastList[2]?.visibility = View.INVISIBLE
            }
            2 -> {
                contrastList[0]?.visibility = View.VISIBLE
                contrastList[1]?.visibility = View.VISIBLE
                contrastList[2]?.visibility = View.INVISIBLE
            }
            3 -> {
                contrastList[0]?.visibility = View.VISIBLE
                contrastList[1]?.visibility = View.VISIBLE
                contrastList[2]?.visibility = View.VISIBLE
            }
        }

        // Every button is first reset to transparent with the main font colour, because a recycled
        // row may still carry another contract's highlight; only the match with the current
        // contract switches to the main colour with white text.
        item.forEach {
            if (item.indexOf(it) >= contrastList.size) return@forEach
            contrastList[item.indexOf(it)]?.setSolid(ContextCompat.getColor(mContext, R.color.transparent))
            contrastList[item.indexOf(it)]?.setTextColor(ContextCompat.getColor(mContext, R.color.main_font_color))
            if (it.id == ContractPublicInfoManager.currentContract()?.id) {
                contrastList[item.indexOf(it)]?.setSolid(ContextCompat.getColor(mContext, R.color.main_color))
                contrastList[item.indexOf(it)]?.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }

        }

        item.forEachIndexed { index, contractBean ->
            var id = when (index) {
                0 -> R.id.tv_1st
                1 -> R.id.tv_2nd
                else -> R.id.tv_3rd
            }
            // Example: contractType 1 with maxLeverageLevel 20 gives the week_of_contract string
            // followed by "(20x)"; a type other than 0, 1 or 2 leaves the button's earlier text in
            // place.
            when (contractBean.contractType) {
                1 -> {
                    helper?.setText(id, mContext.getString(R.string.week_of_contract) + "(" + contractBean.maxLeverageLevel + "x)")
                }
                2 -> {
                    helper?.setText(id, mContext.getString(R.string.In_the_contract) + "(" + contractBean.maxLeverageLevel + "x)")
                }
                0 -> {
                    helper?.setText(id, mContext.getString(R.string.contract_sustainable) + "(" + contractBean.maxLeverageLevel + "x)")
                }
            }
        }
    }
}
