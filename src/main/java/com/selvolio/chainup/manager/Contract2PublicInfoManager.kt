package com.selvolio.chainup.manager

import android.content.Context
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.treaty.bean.ContractBean

/**
 * The contract screens' view of ContractPublicInfoManager: the contracts, the current one, the
 * margin coin's precision and the contract type labels.
 */
object Contract2PublicInfoManager {

    /** The one list of contracts, filled in place when the server answers. */
    fun getAllContracts(): ArrayList<ContractBean> = ContractPublicInfoManager.contracts

    fun currentContractId(id: Int?, save: Boolean) = ContractPublicInfoManager.currentContractId(id, save)

    fun currentContract(): ContractBean? = ContractPublicInfoManager.currentContract()

    fun cutValueByPrecision(value: String, precision: Int): String =
            ContractPublicInfoManager.cutValueByPrecision(value, precision)

    /** Cuts a margin amount to the show precision of the margin coin, BTC, as the contract screens name it. */
    fun cutDespoitByPrecision(value: String): String =
            cutValueByPrecision(value, getCoinByName("BTC")?.showPrecision ?: 8)

    fun getCoinByName(name: String): CoinBean? = DataManager.getCoinByName(name)

    fun getContractType(context: Context, contractId: Int?): String {
        val contract = ContractPublicInfoManager.getContractByContractId(contractId)
        return getContractType(context, contract?.contractType, "")
    }

    /** The type label: perpetual (0), weekly (1) or quarterly (2), a dated one with its settle time. */
    fun getContractType(context: Context, contractType: Int?, settleTime: String?): String {
        val label = when (contractType) {
            1 -> context.getString(R.string.week_of_contract)
            2 -> context.getString(R.string.In_the_contract)
            else -> context.getString(R.string.contract_sustainable)
        }
        return if (contractType == 0 || settleTime.isNullOrEmpty()) label else "$label $settleTime"
    }
}
