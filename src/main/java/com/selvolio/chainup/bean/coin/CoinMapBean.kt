package com.selvolio.chainup.bean.coin

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import java.io.Serializable

/**
 * 币对 (stored in ObjectBox: see CoinMapBean_ and CoinMapBeanCursor)
 */
@Entity
data class CoinMapBean(
        @Id var id: Long = 0,
        @Index var market: String? = null,
        var coinName: String? = null,
        var volume: Int = 0,
        var limitVolumeMin: Double = 0.0,
        var symbol: String = "",
        var depth: String = "",
        var marketBuyMin: Double = 0.0,
        var price: Int = 0,
        var name: String = "",
        var marketSellMin: Double = 0.0,
        var limitPriceMin: Double = 0.0,
        var isSelected: Boolean = false,
        var isAdd: Boolean = false,
        var sort: Int = 0,
        var newcoinFlag: Int = 0,
        var depth_level: Int = 0
) : Serializable {
    /** isSelected, under the name the coin map screen sets. */
    var selected: Boolean
        @JvmName("selectedValue") get() = isSelected
        @JvmName("putSelected") set(value) {
            isSelected = value
        }
}
