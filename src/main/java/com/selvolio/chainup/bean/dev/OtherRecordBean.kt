/*
 * Holds a response made of a numeric code, a message and a Data wrapper whose list of Finance
 * entries each give a time, amount, coin symbol, transaction scene and status, all kept as text.
 */
package com.selvolio.chainup.bean.dev

data class OtherRecordBean(
    val code: Int,
    val msg: String = "",
    val data: Data
) {


    override fun toString(): String {
        return "OtherRecordBean(code=$code, msg='$msg', data=$data)"
    }

    data class Data(
        val financeList: List<Finance>,
    ) {


        override fun toString(): String {
            return "UserInfoData(financeList=$financeList)"
        }

        /**
         * Every field defaults to an empty string, so an entry can be built from any subset of its
         * values.
         */
        data class Finance(
            val createTime: String = "",
            val amount: String = "",
            val coinSymbol: String = "",
            val transactionScene: String = "",
            val statusStr: String = ""
        ) {


            override fun toString(): String {
                return "Finance(createTime='$createTime', amount='$amount', coinSymbol='$coinSymbol', transactionScene='$transactionScene', statusStr='$statusStr')"
            }
        }
    }
}
