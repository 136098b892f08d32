/*
 * Intent extra key and request code for the asset screen.
 */
package com.selvolio.chainup.otc.activity

const val MYASSETACTIVITY_COIN = "MYASSETACTIVITY_COIN"
const val MYASSETACTIVITY_CODE = 2298
