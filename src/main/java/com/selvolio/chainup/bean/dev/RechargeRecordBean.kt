/*
 * Holds a response with a numeric code, a message and a Data wrapper listing Finance entries, each
 * keeping timestamps, amount, status, symbol, confirmation text and transaction id as strings.
 */
package com.selvolio.chainup.bean.dev

data class RechargeRecordBean(
    val code: Int,
    val msg: String,
    val data: Data
) {
    override fun toString(): String {
        return "RechargeRecordBean(code=$code, msg='$msg', data=$data)"
    }

    data class Data(
        val financeList: List<Finance>,
    ) {


        override fun toString(): String {
            return "UserInfoData(financeList=$financeList)"
        }

        /**
         * No field here has a default, so every value must be passed when an entry is built,
         * unlike the entries in OtherRecordBean.
         */
        data class Finance(
            val createdAt: String,
            val amount: String,
            val status: String,
            val symbol: String,
            val confirmDesc: String,
            val txid: String,
            val updateAt: String
        ) {

            override fun toString(): String {
                return "Finance(createdAt='$createdAt', amount='$amount', status='$status', symbol='$symbol', confirmDesc='$confirmDesc', txid='$txid', updateAt='$updateAt')"
            }
        }
    }
}
