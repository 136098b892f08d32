/*
 * Holds the intent extra key shared by enter2 and onCreate.
 */
@file:JvmName("DealerInfoActivityKt")

package com.selvolio.chainup.otc.activity

const val DEALER_USERID: String = "Dealer_UserId"
