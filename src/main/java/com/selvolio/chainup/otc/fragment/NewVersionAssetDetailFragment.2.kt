/*
 * Hosts one child screen for an asset index. newInstance stores a symbol, a limit and an index in
 * the arguments, and onCreate reads them back into fields. initView then puts a fresh
 * NewVersionAssetDetailSubFragment, built from that index, into the asset_detail container.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.view.View
import com.selvolio.chainup.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_INDEX = "param_index"

class NewVersionAssetDetailFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Stays 0 when the arguments lack ARG_INDEX, because Bundle.getInt returns 0 for a missing
     * key.
     */
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
            index = it.getInt(ARG_INDEX)

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_new_version_asset_detail
    }

    override fun initView(view: View) {
        val fragment = NewVersionAssetDetailSubFragment.newInstance(index)
        // Removing any existing child first keeps a single child in asset_detail when initView
        // runs again. Both transactions are committed separately, and each commit is scheduled
        // rather than applied at once.
        childFragmentManager.findFragmentById(R.id.asset_detail)?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        childFragmentManager.beginTransaction().add(R.id.asset_detail, fragment).commit()
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(symbol: String?, limit: String?, index: Int) =
                NewVersionAssetDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, symbol)
                        putString(ARG_PARAM2, limit)
                        putInt(ARG_INDEX, index)
                    }
                }
    }
}
