/*
 * Models one order with its trades: trade_list holds the individual Trade entries, min_id, max_id
 * and count accompany that list, and order_info summarises the order; all amounts use
 * EntrustData.Volume.
 */
package com.selvolio.chainup.bean

data class EntrustDetailData(
        val trade_list: List<Trade> = listOf(),
        val min_id: Int,
        val count: Int,
        val max_id: Int,
        val order_info: OrderInfo) {
    /**
     * Each Trade defaults created_at to 0 and fee_coin to an empty string when no value is
     * supplied.
     */
    data class Trade(
            val id: Int,
            val created_at: Long = 0,
            val price: EntrustData.Volume,
            val deal_price: EntrustData.Volume,
            val volume: EntrustData.Volume,
            val deal_fee: EntrustData.Volume,
            val status: Int,
            val fee_coin: String =""
    )

    data class OrderInfo(
            val volume: EntrustData.Volume,
            val age_price: EntrustData.Volume,
            val side: String="",
            val total_price: EntrustData.Volume,
            val price: EntrustData.Volume,
            val created_at: Long = 0,
            val deal_volume: EntrustData.Volume,
            val id: Int,
            val side_msg: String="",
            val status: Int
    )
}
