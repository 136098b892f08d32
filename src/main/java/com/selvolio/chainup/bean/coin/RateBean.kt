package com.selvolio.chainup.bean.coin

/**
 * Rates (common/rate): per language, the price of each coin in that language's currency,
 * e.g. rate["zh_CN"]["BTC"] = "45000".
 */
data class RateBean(
        var rate: HashMap<String, HashMap<String, String>> = hashMapOf()
)
