package com.selvolio.chainup.ui.newi.main1

import android.os.Bundle
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.new_version.activity.asset.NewVersionWithdrawActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * The withdraw screen a balance row opens with the coin as "bean": it hands the coin on to the
 * withdraw form.
 */
class WithdrawActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getParcelableExtra<FundCoinInfoBean>("bean")?.let { NewVersionWithdrawActivity.enter2(this, it) }
        finish()
    }
}
