/*
 * Lists strings in a dialog and colors the row matching position in main_blue, leaving the others
 * in text_color.
 */
package com.selvolio.chainup.new_version.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R

/**
 * position is a public var, but setting it does not refresh rows; the caller has to notify the
 * adapter itself.
 */
open class NewDialogAdapter(data: ArrayList<String>, var position: Int) : BaseQuickAdapter<String, BaseViewHolder?>(R.layout.item_string_dialog_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_content, item)
        // Compares against the holder's position property rather than adapterPosition, which the
        // other adapters use.
        if (helper != null && position == helper.position) {
            helper.setTextColor(R.id.tv_content, ContextCompat.getColor(mContext, R.color.main_blue))
        } else {
            helper?.setTextColor(R.id.tv_content, ContextCompat.getColor(mContext, R.color.text_color))
        }
    }
}
