package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.MutableLiveData
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.treaty.bean.ContractBean

/**
 * The main screen's contract tab. The contract chosen in the drawer comes through
 * liveData4Contract, the last price and change of the contract traded through liveData4ClosePrice.
 */
class ContractFragment : LazyLoadBaseFragment() {

    companion object {
        var liveData4Contract = MutableLiveData<ContractBean>()
        var liveData4ClosePrice = MutableLiveData<HashMap<String, Double>>()
    }

    val tradeFragment = ContractTradeFragment()

    override fun setLayoutId(): Int = R.layout.fragment_contract

    override fun initData() {
    }

    override fun initView() {
        if (!tradeFragment.isAdded) {
            childFragmentManager.beginTransaction().add(R.id.fl_contract, tradeFragment).commitAllowingStateLoss()
        }
    }

    // the trade screen is seen only while this tab is
    override fun onFragmentResume() {
        tradeFragment.userVisibleHint = true
    }

    override fun onFragmentPause() {
        tradeFragment.userVisibleHint = false
    }
}
