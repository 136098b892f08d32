package com.selvolio.chainup.bean.fund

/**
 * Cash flow records (record/other_trans).
 */
data class CashFlowBean(
        var count: Int = 0,
        var financeList: ArrayList<Finance> = arrayListOf()
) {
    data class Finance(
            var id: Int = 0,
            var coinSymbol: String = "",
            var amount: String = "0",
            var createTime: String = "",
            var createdAt: String = "",
            var status: Int = 0,
            var statusText: String = "",
            var transactionType: String = "",
            var transactionType_text: String = ""
    )
}
