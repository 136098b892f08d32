/*
 * Hosts the account fragment in an otherwise bare activity: enter2 starts it from any context, and
 * onCreate adds the fragment to the layout's container.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.main1.NewAccountFragment

/**
 * 个人中心：账户页（NewAccountFragment）所在的页面
 */
class PersonalCenterActivity : NewBaseActivity() {
    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, PersonalCenterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, NewAccountFragment.newInstance())
                    .commit()
        }
    }
}
