/*
 * Request code and result-intent keys shared between NewCashFlowActivity and its callers.
 */
package com.selvolio.chainup.ui.newi

const val CASH_FLOW_REQUEST_CODE = 9577
const val SELECTED_TYPE = "cash_flow_choose_type"
const val SELECTED_BEGIN_TIME = "cash_flow_begin_time"
const val SELECTED_END_TIME = "cash_flow_end_time"
