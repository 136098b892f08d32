package com.selvolio.chainup.bean

/**
 * The contract screens listen for bean.EntrustBean: it is the order list of bean.trade.
 */
typealias EntrustBean = com.selvolio.chainup.bean.trade.EntrustBean
