/*
 * Public key strings for a market name, type and index.
 */
package com.selvolio.chainup.new_version.fragment

const val MARKET_NAME = "market_name"
const val CUR_TYPE = "cur_type"
const val CUR_INDEX = "cur_index"
