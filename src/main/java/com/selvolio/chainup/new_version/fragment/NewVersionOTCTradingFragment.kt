package com.selvolio.chainup.new_version.fragment

import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment

/**
 * The main screen's OTC tab.
 */
class NewVersionOTCTradingFragment : LazyLoadBaseFragment() {

    override fun setLayoutId(): Int = R.layout.fragment_new_version_otc_trading

    override fun initData() {
    }

    override fun initView() {
    }
}
