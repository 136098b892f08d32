package com.selvolio.chainup.manager

import android.util.Log
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 合约公共信息: the exchange's contracts (contract/public_info), fetched when this object is first
 * touched, and the contract chosen as current.
 */
object ContractPublicInfoManager {

    val TAG = ContractPublicInfoManager::class.java.simpleName

    private const val CURRENT_CONTRACT_ID = "current_contract_id"

    private val mmkv: MMKV get() = MMKV.mmkvWithID("contract_info")

    /** Every contract in the server's order. One list: a reload refills it in place. */
    val contracts = arrayListOf<ContractBean>()

    private var currentId = 0

    init {
        getContractList()
    }

    /** The contracts grouped by base symbol, one group per row of the contract chooser. */
    val allContractList: LinkedHashMap<String, ArrayList<ContractBean>>
        get() {
            val map = LinkedHashMap<String, ArrayList<ContractBean>>()
            contracts.forEach { map.getOrPut(it.baseSymbol) { arrayListOf() }.add(it) }
            return map
        }

    fun getContractList() {
        HttpClient.instance.getContractList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ArrayList<ContractBean>>() {
                    override fun onHandleSuccess(t: ArrayList<ContractBean>?) {
                        contracts.clear()
                        contracts.addAll(t ?: arrayListOf())
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.e(TAG, "msg: $msg")
                    }
                })
    }

    fun getContractByContractId(id: Int?): ContractBean? = contracts.firstOrNull { it.id == id }

    /** The chosen contract's id: this run's choice, else the saved one, else the first contract's. */
    fun currentContractId(): Int {
        if (currentId != 0) return currentId
        val saved = mmkv.decodeInt(CURRENT_CONTRACT_ID, 0)
        if (getContractByContractId(saved) != null) return saved
        return contracts.firstOrNull()?.id ?: 0
    }

    /** Makes a contract current; save keeps the choice for the next start. */
    fun currentContractId(id: Int?, save: Boolean) {
        currentId = id ?: 0
        if (save) mmkv.encode(CURRENT_CONTRACT_ID, currentId)
    }

    fun currentContract(): ContractBean? = getContractByContractId(currentContractId())

    /** The current contract, remembering as its lastSymbol the symbol the caller showed before. */
    fun currentContract(lastSymbol: String): ContractBean? = currentContract()?.also { it.lastSymbol = lastSymbol }

    /** Cuts (never rounds up) a value to the precision, by default the current contract's price precision. */
    fun cutValueByPrecision(value: String, precision: Int = currentContract()?.pricePrecision ?: 4): String =
            BigDecimalUtils.intercept(value, precision).toPlainString()
}
