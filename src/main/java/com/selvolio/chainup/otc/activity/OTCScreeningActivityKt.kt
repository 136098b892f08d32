/*
 * Request code that OTCScreeningActivity.newIntent uses when starting the screen for a result.
 */
@file:JvmName("OTCScreeningActivityKt")

package com.selvolio.chainup.otc.activity

const val OTC_REQUEST_CODE = 9527
