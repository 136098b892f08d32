/*
 * Models deposit records. The records sit under withdraw, and status_list gives the title for each
 * status number.
 */
package com.selvolio.chainup.bean

/**
 * Deposit records (record/recharge_list) with the titles of their states.
 */
data class RechargeRecordData(
        var withdraw: Withdraw = Withdraw(),
        var status_list: List<Status> = arrayListOf()
) {
    data class Withdraw(
            var count: Int = 0,
            var list: ArrayList<Record> = arrayListOf()
    )

    data class Record(
            var id: Int = 0,
            var symbol: String = "",
            var amount: Double = 0.0,
            var addressTo: String = "",
            var created_at: String = "",
            var status: Int = 0
    )

    /**
     * Matches a Record's status value to the title that is shown.
     */
    data class Status(
            var status: Int = 0,
            var title: String = ""
    )
}
