package com.selvolio.chainup.otc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.otc.bean.OTCMyAssetBean

/**
 * The cards at the top of the asset screen: one per account, its name and its total.
 */
class OTCMyAssetHeatAdapter(data: ArrayList<OTCMyAssetBean>) :
        BaseQuickAdapter<OTCMyAssetBean, BaseViewHolder>(R.layout.item_otc_my_asset_heat, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCMyAssetBean?) {
        helper?.setText(R.id.tv_account_title, item?.title)
        helper?.setText(R.id.tv_account_total, "${item?.totalBalance} ${item?.totalBalanceSymbol}")
    }
}
