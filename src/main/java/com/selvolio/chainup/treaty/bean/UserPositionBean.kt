/*
 * Holds the user's positions. Each Position is Parcelable, so it can travel in an Intent or
 * Bundle: writeToParcel writes it, and the Parcel constructor reads it back through CREATOR.
 */
package com.selvolio.chainup.treaty.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's contract positions.
 */
data class UserPositionBean(
        var positions: ArrayList<Position> = arrayListOf()
) {
    data class Position(
            var contractId: Int = 0,
            var baseSymbol: String = "",
            var quoteSymbol: String = "",
            var side: String = "",
            var volume: Int? = 0,
            var holdAmount: String = "0",
            var avgPrice: String = "0",
            var indexPrice: String = "0",
            var liquidationPrice: String = "0",
            var priceValue: String = "0",
            var leverageLevel: Int = 1,
            var usedMargin: String = "0",
            var canUseMargin: Double? = 0.0,
            var realisedAmountHistory: String = "0",
            var unrealisedAmountIndex: String = "0",
            var unrealisedRateIndex: String = "0",
            var pricePrecision: Int = 4,
            var valuePrecision: Int = 4
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them: an Int, three strings, an
         * Int, five strings, an Int, a string, a Double, three strings and two Ints. Adding or
         * moving a field means changing both sides. readString()!! throws if a string slot holds
         * null.
         */
        constructor(p: Parcel) : this(p.readInt(), p.readString()!!, p.readString()!!, p.readString()!!,
                p.readInt(), p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!,
                p.readString()!!, p.readInt(), p.readString()!!, p.readDouble(), p.readString()!!,
                p.readString()!!, p.readString()!!, p.readInt(), p.readInt())

        override fun writeToParcel(p: Parcel, flags: Int) {
            p.writeInt(contractId)
            listOf(baseSymbol, quoteSymbol, side).forEach { p.writeString(it) }
            // A null volume is written as 0, so it comes back as 0, not null.
            p.writeInt(volume ?: 0)
            listOf(holdAmount, avgPrice, indexPrice, liquidationPrice, priceValue).forEach { p.writeString(it) }
            p.writeInt(leverageLevel)
            p.writeString(usedMargin)
            // Likewise, a null canUseMargin comes back as 0.0.
            p.writeDouble(canUseMargin ?: 0.0)
            listOf(realisedAmountHistory, unrealisedAmountIndex, unrealisedRateIndex).forEach { p.writeString(it) }
            p.writeInt(pricePrecision)
            p.writeInt(valuePrecision)
        }

        /**
         * 0 declares that the parcel holds no file descriptors.
         */
        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Position> {
                override fun createFromParcel(source: Parcel) = Position(source)
                override fun newArray(size: Int) = arrayOfNulls<Position>(size)
            }
        }
    }
}
