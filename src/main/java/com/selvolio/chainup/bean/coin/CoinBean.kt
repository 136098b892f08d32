package com.selvolio.chainup.bean.coin

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * 币种 (stored in ObjectBox: see CoinBean_ and CoinBeanCursor)
 */
@Entity
data class CoinBean(
        @Id var cId: Long = 0,
        var otcOpen: Int = 0,
        var depositOpen: String? = null,
        var name: String = "",
        var icon: String? = null,
        var showPrecision: Int = 0,
        var isSelected: Boolean = false,
        var sort: Int = 0,
        var tagType: Int = 0,
        var tokenBase: String? = null
)
