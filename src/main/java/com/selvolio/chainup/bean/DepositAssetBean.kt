/*
 * Holds the deposit account total and one entry per coin. Each coin entry can be written to and
 * read from a Parcel.
 */
package com.selvolio.chainup.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The deposit (wallet) account (finance/deposit_account): its total and each coin.
 */
data class DepositAssetBean(
        var totalBalance: String = "0",
        var totalBalanceSymbol: String = "BTC",
        var allCoinMap: ArrayList<DepositCoinMap> = arrayListOf()
) {
    data class DepositCoinMap(
            var coinSymbol: String = "",
            var totalBalance: Double = 0.0,
            var exchangeNormal: Double = 0.0,
            var btcValuation: String = "0"
    ) : Parcelable {
        /**
         * Reads the fields back in the order writeToParcel writes them: string, double, double,
         * string. A null string read here fails on !!.
         */
        constructor(p: Parcel) : this(p.readString()!!, p.readDouble(), p.readDouble(), p.readString()!!)

        /**
         * Keep this order in step with the Parcel constructor.
         */
        override fun writeToParcel(p: Parcel, flags: Int) {
            p.writeString(coinSymbol)
            p.writeDouble(totalBalance)
            p.writeDouble(exchangeNormal)
            p.writeString(btcValuation)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DepositCoinMap> {
                override fun createFromParcel(source: Parcel) = DepositCoinMap(source)
                override fun newArray(size: Int) = arrayOfNulls<DepositCoinMap>(size)
            }
        }
    }
}
