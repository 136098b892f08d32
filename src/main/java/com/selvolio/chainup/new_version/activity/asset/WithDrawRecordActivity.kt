package com.selvolio.chainup.new_version.activity.asset

/**
 * None of these values contain the RECORD part of their names.
 */
const val OTC_TRANSFER_RECORD = "otc_transfer"
const val TRANSFER_WITHDRAW_RECORD = "withdraw"
const val TRANSFER_DEPOSIT_RECORD = "deposit"
