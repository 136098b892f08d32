/*
 * Binds a coin row: the icon from the item's icon field, its name, and a check mark shown only
 * when isSelected is true.
 */
package com.selvolio.chainup.treaty.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.util.GlideUtils

class ChooesCoinadapter(data: ArrayList<CoinBean>) :
    BaseQuickAdapter<CoinBean, BaseViewHolder>(R.layout.item_change_coin_map, data) {

    override fun convert(helper: BaseViewHolder?, item: CoinBean?) {
        GlideUtils.loadCoinIcon(mContext, item?.icon, helper?.getView(com.chainup.exchange.kk.R.id.iv_coin))
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin, item?.name)
        // Throws if item is null, because !! follows a safe call; both branches set visibility, so
        // a recycled row never keeps a stale mark.
        if (item?.isSelected!!) {
            helper?.getView<View>(R.id.iv_selected)?.visibility = View.VISIBLE
        } else {
            helper?.getView<View>(R.id.iv_selected)?.visibility = View.GONE
        }
    }
}
