package com.selvolio.chainup.ui.newi

/**
 * Single instance watching the quotes detail; its screens take it through getQuotesDetailObserver().
 */
class QuotesDetailObserver private constructor() {

    companion object {
        private var mInstance: QuotesDetailObserver? = null

        fun getQuotesDetailObserver(): QuotesDetailObserver {
            if (mInstance == null) {
                mInstance = QuotesDetailObserver()
            }
            return mInstance!!
        }
    }
}
