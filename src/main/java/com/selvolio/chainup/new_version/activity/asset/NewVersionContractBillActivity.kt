/*
 * Declares string keys for kinds of contract bill entries, such as fees, funding costs, transfers
 * and closing income.
 */
package com.selvolio.chainup.new_version.activity.asset

const val CONTRACT_FEE = "CONTRACT_FEE"//合约手续费
const val BLAST_POSITION = "BLAST_POSITION"
const val CAPITAL_FEE = "CAPITAL_FEE"//资金费用
const val TRANSFERCONTRACT = "TRANSFER"
const val CLOSING_INCOME = "CLOSING_INCOME"//平仓盈利
