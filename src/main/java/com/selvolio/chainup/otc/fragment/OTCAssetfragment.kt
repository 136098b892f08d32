/*
 * Sets up a fragment that supplies its layout resource and creates an AssetPresent as its
 * presenter in initView. Its factory stores two strings and an index in the arguments, and
 * initData does nothing.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.view.View
import com.selvolio.chainup.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_INDEX = "param_index"

class OTCAssetfragment : BaseFragment<AssetPresent>() {

    private var param1: String? = null
    private var param2: String? = null
    private var index :Int = 0

    override fun getLayoutResId(): Int {
        return  R.layout.fragment_otcasset_fragment
    }

    override fun initView(view: View?) {
       // Each call assigns a new AssetPresent, replacing any previous one.
       mPresent = AssetPresent()
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String,index:Int) =
                OTCAssetfragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                        putInt(ARG_INDEX, index)

                    }
                }
    }
}
