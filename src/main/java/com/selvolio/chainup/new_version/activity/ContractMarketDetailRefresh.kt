/*
 * Runnable that reloads the activity's header data through initHeaderData when run.
 */
package com.selvolio.chainup.new_version.activity

internal class ContractMarketDetailRefresh(private val observer:ContractMarketDetailObserver) : Runnable {
    override fun run() {
        observer.activity.initHeaderData()
    }
}
