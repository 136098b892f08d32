package com.selvolio.chainup.new_version.activity.otcTrading

/**
 * Side keys for the person info screen: "buy" and "sell".
 */
const val PERSON_BUY = "buy"
const val PERSON_SELL = "sell"
