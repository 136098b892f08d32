/*
 * Holds the asset summary of a trading zone: total and net assets as strings, a valuation with its
 * title, and a list of per-coin entries. Each entry splits its coin's amount into a normal part
 * and a locked part.
 */
package com.selvolio.chainup.bean

import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal
import java.util.ArrayList

/**
 *  交易专区资产数据的包装类
 */
data class AssetsData(val total_asset: String = "",
                      val net_asset: String = "",
                      val evaluate_asset: EvaluateAsset,
                      val list: MutableList<Assets> = ArrayList()) {

    data class EvaluateAsset(val amount: String = "", //估值
                             val title: String = "")

    //币种信息
    data class Assets(val normal: AssetsDetail, //币的正常状态
                      val locked: AssetsDetail, //币的冻结状态
                      val coin: String
    ) {
        // 冻结与正常数量之和
        val totalMoney:BigDecimal get() = BigDecimalUtils.add(locked.amount,normal.amount)
    }


    data class AssetsDetail(val amount: String = "",
                            val title: String = "")


    data class AssetsStatus(val name: String = "",
                            var status: Int, //状态,是否隐藏资产
                            var money: String = "") //资产

}
