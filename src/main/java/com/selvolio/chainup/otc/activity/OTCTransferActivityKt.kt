/*
 * Intent extra keys shared by OTCTransferActivity's launchers and its onCreate.
 */
@file:JvmName("OTCTransferActivityKt")

package com.selvolio.chainup.otc.activity

const val TRANSFER = "otc_transfer_otc"
const val TOTALBALANCE = "totalBalance"
const val EXCHANGENORMAL = "exchangeNormal"
const val ISTRANSFER = "otc_transfer_is_otc"
const val ISTRANSFERFORBIBAO = "otc_transfer_is_bibao"
