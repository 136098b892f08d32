@file:JvmName("TestMKActivityKt")

package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.bean.TransactionData

/**
 * File-private, so only callable from this file; null transactionData is accepted.
 */
private fun refreshDepthView(transactionData: TransactionData?) {

}

private fun clearDepthView() {
}
