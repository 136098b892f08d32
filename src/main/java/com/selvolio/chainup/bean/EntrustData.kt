/*
 * Data holders for a list of Entrust records with min_id, max_id and count, where each record
 * nests Volume objects for its amounts and a Label.
 */
package com.selvolio.chainup.bean

/**
 * The list defaults to an empty mutable list, so an EntrustData built without records can still be
 * appended to.
 */
data class EntrustData(
    /**
     * list : []
     * min_id : 0
     * count : 0
     * max_id : 0
     */
     val min_id: Int,
     val count: Int,
     val max_id: Int,
     val list: MutableList<Entrust> = mutableListOf()
) {

    /**
     * volume : {"amount":"","icon":"","title":""}
     * age_price : {"amount":"","icon":"","title":""}
     * side : ""
     * price : {"amount":"","icon":"","title":""}
     * deal_volume : {"amount":"","icon":"","title":""}
     * created_at : 0
     * id : 0
     * label : {"click":0,"title":"","go":""}
     * side_msg : ""
     * status : 0
     */
    data class Entrust(
         val volume: Volume,
         val age_price: Volume,
         val side: String = "",
         val price: Volume,
         val deal_volume: Volume,
         val created_at: Long = 0,
         val id: Int,
         val label: Label,
         val side_msg: String = "",
         val status: Int
    )

    /**
     * One shape serves volume, age_price, price and deal_volume: an amount string with its icon
     * and title.
     */
    data  class Volume(
         val amount: String = "",
         val icon: String = "",
         val title: String = ""
    )

    /**
     * Only click has no default, so it must always be passed when building a Label.
     */
    data  class Label(
         val click: Int,
         val title: String = "",
         val go: String = ""
    )
}
