/*
 * Holds a withdraw-record response: a code and message around Data, whose financeList carries
 * Finance records with amount, status, symbol, txid, fee, destination address and label as
 * received.
 */
package com.selvolio.chainup.bean.dev

data class WithdrawRecordBean (
    val code : Int ,
    val msg : String ,
    val data : Data
){
    /**
     * Custom toString quotes msg in single quotes and prints data through its own toString.
     */
    override fun toString(): String {
        return "WithdrawRecordBean(code=$code, msg='$msg', data=$data)"
    }

    data class Data (
        val financeList : List<Finance>
    ){
        override fun toString(): String {
            return "UserInfoData(financeList=$financeList)"
        }

        data class Finance (
            val createdAt : String,
            val amount : String,
            val status : Int,
            val symbol : String,
            val txid : String,
            val fee : Double,
            val addressTo : String,
            val label : String
        ){
            override fun toString(): String {
                return "Finance(createdAt='$createdAt', amount='$amount', status=$status, symbol='$symbol', txid='$txid', fee=$fee, addressTo='$addressTo', label='$label')"
            }
        }
    }
}
