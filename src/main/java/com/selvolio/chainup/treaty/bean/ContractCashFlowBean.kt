/*
 * Holds a cash-flow response: a count and a list of Transactions. Every field has a default, so
 * the no-argument constructor gives zero amounts and an empty list.
 */
package com.selvolio.chainup.treaty.bean

/**
 * Contract account cash flow (contract/cash_flow).
 */
data class ContractCashFlowBean(
        var count: Int = 0,
        var transactionsList: ArrayList<Transactions> = arrayListOf()
) {
    data class Transactions(
            var address: String = "",
            var amountStr: String = "0",
            var accountBalance: String = "0",
            var sceneStr: String = "",
            var ctimeL: Long = 0
    )
}
