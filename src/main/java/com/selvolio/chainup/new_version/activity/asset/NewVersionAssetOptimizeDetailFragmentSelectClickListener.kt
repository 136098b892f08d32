/*
 * Click handler that posts 0 to NewVersionMyAssetFragment.liveData4TransType, whichever view was
 * clicked.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.view.View

object NewVersionAssetOptimizeDetailFragmentSelectClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        NewVersionMyAssetFragment.liveData4TransType.postValue(0)
    }
}
