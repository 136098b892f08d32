/*
 * Callback run on each listener registered with PublicInfoReturnObserver.
 */
package com.selvolio.chainup.ui.newi

interface PublicInfoReturnListener {
    fun dataReturned()

}
