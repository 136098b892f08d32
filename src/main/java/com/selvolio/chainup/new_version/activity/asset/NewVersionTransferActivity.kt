package com.selvolio.chainup.new_version.activity.asset

/**
 * Lowercase values, unlike the uppercase bill type strings.
 */
const val TRANSFER_OTC = "transfer_otc"
const val TRANSFER_CONTRACT = "transfer_contract"
const val TRANSFER_BIBI = "transfer_bibi"
