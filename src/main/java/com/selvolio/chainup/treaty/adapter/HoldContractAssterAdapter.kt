/*
 * Binds each held contract position to an item_new_contract_asset_otc row, titled by contract
 * series plus the type text from Contract2PublicInfoManager.getContractType. convert sets the
 * three column labels, then reads the shared showAssetStatus flag from the PublicInfoManager
 * singleton to choose between two paths. When the flag is set, the three value views are handed to
 * Utils.isShowForAdapterAssets and no position numbers are written here. Otherwise the signed
 * volume and the realised and unrealised PNL are formatted and shown.
 */
package com.selvolio.chainup.treaty.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.treaty.bean.HoldContractBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.Utils

/**
 * 合约持仓合约
 */
open class HoldContractAssterAdapter(data: ArrayList<HoldContractBean>) : BaseQuickAdapter<HoldContractBean, BaseViewHolder>(R.layout.item_new_contract_asset_otc, data) {

    override fun convert(helper: BaseViewHolder?, item: HoldContractBean?) {
        helper?.setText(R.id.tv_coin_name, "${item?.contractSeries} ${Contract2PublicInfoManager.getContractType(mContext,item?.contractType,item?.settleTime)}")
        helper?.setText(R.id.tv_normal_title, mContext.getString(R.string.contract_text_realisedPNL))
        helper?.setText(R.id.tv_lock_title, mContext.getString(R.string.contract_text_unrealisedPNL))
        helper?.setText(R.id.tv_equivalent, "${mContext.getString(R.string.contract_text_positionNumber)}(${mContext.getString(R.string.contract_text_volumeUnit)})")
        val showAssets = PublicInfoManager.getInstance().showAssetStatus
        // This branch writes no volume or PNL text itself, so what those three views show comes
        // from isShowForAdapterAssets.
        if(showAssets){
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView<TextView>(R.id.tv_normal_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView<TextView>(R.id.tv_lock_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView<TextView>(R.id.tv_equivalent_content))

        }else{
            // A match on "BUY" proves item is non-null, which lets the next line use item.volume
            // without a safe call. Every other side, null included, gets a minus sign and
            // getMainColorType(false).
            if (item?.side == "BUY") {
                helper?.getView<TextView>(R.id.tv_equivalent_content)?.text = "+${BigDecimalUtils.showSNormal(BigDecimalUtils.divForDown(item.volume.toString(), 8).toString())}"
                helper?.getView<TextView>(R.id.tv_equivalent_content)?.setTextColor(ColorUtil.getMainColorType(true))

            } else {
                helper?.getView<TextView>(R.id.tv_equivalent_content)?.text = "-${BigDecimalUtils.showSNormal(BigDecimalUtils.divForDown(item?.volume.toString(), 8).toString())}"
                helper?.getView<TextView>(R.id.tv_equivalent_content)?.setTextColor(ColorUtil.getMainColorType(false))
            }

            // Realised and unrealised amounts pass through cutDespoitByPrecision as strings, so a
            // null amount arrives there as "null".
            helper?.getView<TextView>(R.id.tv_normal_balance)?.text = Contract2PublicInfoManager.cutDespoitByPrecision(item?.realisedAmount.toString())
            helper?.getView<TextView>(R.id.tv_lock_balance)?.text = Contract2PublicInfoManager
                    .cutDespoitByPrecision(item?.unrealisedAmount.toString())
        }

    }

}
