/*
 * Models the OTC public info: lists of payment methods, pay coins and country codes, each entry
 * with an open flag, plus the default pay coin, which starts as CNY.
 */
package com.selvolio.chainup.bean

/**
 * OTC public info (otc/public_info): payment methods, pay coins and countries.
 */
data class OTCInitInfoBean(
        var payments: ArrayList<PaymentBean> = arrayListOf(),
        var paycoins: ArrayList<Paycoins> = arrayListOf(),
        var countryNumberInfo: ArrayList<CountryNumberInfo> = arrayListOf(),
        var otcDefaultPaycoin: String = "CNY"
) {
    /**
     * open and used are nullable, so readers must handle null as well as true and false.
     */
    data class PaymentBean(
            var key: String = "",
            var title: String = "",
            var icon: String = "",
            var open: Boolean? = false,
            var used: Boolean? = true
    )

    data class Paycoins(
            var key: String = "",
            var title: String = "",
            var open: Boolean? = false,
            var used: Boolean? = true
    )

    data class CountryNumberInfo(
            var numberCode: String = "",
            var title: String = "",
            var open: Boolean? = false
    )
}
