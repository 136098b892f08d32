/*
 * Models a response holding a list of related users and a count string, both mapped by Gson from
 * matching JSON keys; each entry keeps a user id, OTC nickname, credit grade and completed-order
 * count, all as strings.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

data class PersonRelationShipBean(
    @SerializedName("relationshipList")
    var relationshipList: ArrayList<RelationShipList> = arrayListOf(),
    @SerializedName("count")
    var count: String = "0"
){
    data class RelationShipList(
        @SerializedName("userId")
        var userId: String = "",
        @SerializedName("otcNickName")
        var otcNickName: String = "",
        @SerializedName("creditGrade")
        var creditGrade: String = "",
        @SerializedName("completeOrders")//成单数目
        var completeOrders: String = ""
    )
}
