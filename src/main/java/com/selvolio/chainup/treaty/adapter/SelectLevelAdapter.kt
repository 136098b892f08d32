/*
 * Lists leverage choices, each shown as its value followed by "x", and highlights the row whose
 * value equals curLever with the main colour and white text. convert reads curLever when a row is
 * bound, so changing it only restyles rows that are bound again afterwards.
 */
package com.selvolio.chainup.treaty.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R

open class SelectLevelAdapter(data: ArrayList<String>,var curLever:String) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_level, data) {


    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_index_price, item+"x")
        // Every row is reset first, so a recycled row does not keep the selected styling.
        helper?.getView<SuperTextView>(R.id.tv_index_price)?.setSolid(ContextCompat.getColor(mContext, R.color.transparent))
        helper?.getView<SuperTextView>(R.id.tv_index_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.main_font_color))
        // The strings must match exactly, so a curLever of "10" matches the item "10", not the
        // label "10x".
        if(curLever == item){//当前选中
            helper?.getView<SuperTextView>(R.id.tv_index_price)?.run {
                setSolid(ContextCompat.getColor(mContext, R.color.main_color))
            }
            helper?.getView<SuperTextView>(R.id.tv_index_price)?.run {
                setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
        }
    }

}
