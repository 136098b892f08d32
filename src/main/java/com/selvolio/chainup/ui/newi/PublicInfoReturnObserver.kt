/*
 * A single, lazily created instance keeps the registered listeners. publicInfoReturned calls
 * dataReturned on each of them in the order they were added. Listeners are never removed, and one
 * added twice is called twice.
 */
package com.selvolio.chainup.ui.newi

class PublicInfoReturnObserver private constructor() {

    companion object {
        private var mInstance: PublicInfoReturnObserver? = null
        val instance: PublicInfoReturnObserver
            get() {
                if (mInstance == null) {
                    mInstance = PublicInfoReturnObserver()
                }
                return mInstance!!
            }

    }


    var list: MutableList<PublicInfoReturnListener> = ArrayList()

    fun addObserver(listener: PublicInfoReturnListener) {
        list.add(listener)
    }


    fun publicInfoReturned() {
        for (i in 0 until list.size) {
            list[i].dataReturned()
        }
    }

}
