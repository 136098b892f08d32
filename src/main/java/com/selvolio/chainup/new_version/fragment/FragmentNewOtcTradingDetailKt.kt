/*
 * Public constants: BUY and SELL trading types plus three key strings.
 */
package com.selvolio.chainup.new_version.fragment

const val TRADING_TYPE_BUY = "BUY"
const val TRADING_TYPE_SELL = "SELL"
const val PAYMENT = "payment"
const val PAYCOIN = "payCoin"
const val NUMBERCODE = "isBlockTrade"
