/*
 * Observer of String values that does nothing when a value arrives.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.arch.lifecycle.Observer

object NewVersionAssetOptimizeDetailFragmentNorMalObserver : Observer<String> {
    override fun onChanged(t: String?) {

    }
}
