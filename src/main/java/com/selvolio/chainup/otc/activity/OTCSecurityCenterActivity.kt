/*
 * Security-center screen: newIntent starts it, and onCreate inflates the layout and then sets the
 * click handlers, where the back button finishes the activity.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_otc_security_center.*

/**
 * <p>
 * 安全中心
 *
 */
class OTCSecurityCenterActivity:NewBaseActivity() {
    companion object {
        /**
         * Starts the activity directly with no extras, so there is nothing for onCreate to read.
         */
        fun newIntent(context: Context){
            val intent = Intent(context, OTCSecurityCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_security_center)
        // Called after setContentView because the synthetic view references resolve against the
        // inflated layout.
        setSelectOnclick()

    }

    /**
     * 点击事件
     */
    fun setSelectOnclick(){
        ib_back.setOnClickListener {
            finish()
        }
        activity_otc_security_center_funds_pass_layout.setOnClickListener {

        }
        activity_otc_security_center_gesture_password_layout.setOnClickListener {

        }

    }

}
