/*
 * ObjectBox entity holding one key, value and lan string record.
 */
package com.selvolio.chainup.new_version.bean

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A cId of 0 marks a new object, so ObjectBox assigns the id on first put.
 */
@Entity
data class CoinRateK(
    @Id
    var cId: Long = 0,
    var key: String? = "",
    var value: String? = "",
    var lan: String? = ""
)
