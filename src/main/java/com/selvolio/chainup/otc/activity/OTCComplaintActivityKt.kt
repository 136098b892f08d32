/*
 * Intent key and fixed problem-type code for the complaint screen.
 */
package com.selvolio.chainup.otc.activity

const val OTC_COMPLAIN_ORDER = "otc_complain_order"
const val SELECTITEM ="7"
