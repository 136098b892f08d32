/*
 * Shows one row per country entry with its title, and shows or hides a status view according to
 * the entry's open flag.
 */
package com.selvolio.chainup.otc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCInitInfoBean

import java.util.ArrayList

class OTCChangeCityAdapter(data: ArrayList<OTCInitInfoBean.CountryNumberInfo>):BaseQuickAdapter<OTCInitInfoBean.CountryNumberInfo, BaseViewHolder>(R.layout.item_change_payment, data) {


    override fun convert(helper: BaseViewHolder?, item: OTCInitInfoBean.CountryNumberInfo?) {
        helper?.setText(R.id.item_change_payment_name,item?.title)
        // A null item or a null open value throws here because of !!.
        helper?.setGone(R.id.item_change_payment_status,item?.open!!)
    }
}
