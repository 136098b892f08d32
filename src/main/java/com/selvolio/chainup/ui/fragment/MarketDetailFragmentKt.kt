/*
 * Bundle keys shared by MarketDetailFragment's newInstance and argument reads.
 */
package com.selvolio.chainup.ui.fragment

const val MARKET_NAME = "market_name"
const val CUR_TYPE = "cur_type"
const val CUR_INDEX = "cur_index"
