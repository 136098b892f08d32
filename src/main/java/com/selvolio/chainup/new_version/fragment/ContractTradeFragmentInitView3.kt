/*
 * Handles a click on the leverage control. After a login check it opens a leverage adjuster seeded
 * with the fragment's contract id and current level. On success it stores the new level, shows it
 * with an "X" suffix and reloads order info for the entered position.
 */
package com.selvolio.chainup.new_version.fragment

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.new_version.utils.AdjustLeverUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil

/**
 * 调整杠杆
 */
internal class ContractTradeFragmentInitView3(val fragment: ContractTradeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // When the login check fails the click stops here, and no adjuster opens.
        if (!LoginManager.checkLogin(fragment.context!!, true)) return
        if (TextUtils.isEmpty(fragment.currentLevel)) {
            // An empty level falls back to the contract's max leverage; with no contract loaded yet
            // there is nothing to adjust.
            fragment.currentLevel = fragment.currentContract?.maxLeverageLevel?.toString() ?: return
        }
        AdjustLeverUtil(
            fragment.context!!,
            fragment.contractId,
            fragment.currentLevel,
            object : AdjustLeverUtil.AdjustLeverListener {
                override fun adjustSuccess(num: String) {
                    // The level is stored before the label and the order request read it, so both
                    // use the new value.
                    fragment.currentLevel = num
                    fragment.view!!.findViewById<TextView?>(R.id.tv_lever)?.text = fragment.currentLevel + "X"
                    Log.d(fragment.getTAG(), "==当前杠杆==${fragment.currentLevel}")
                    fragment.getInitOrderInfo(fragment.view!!.findViewById<EditText?>(R.id.et_position)?.text.toString(), fragment.currentLevel)
                }

                override fun adjustFailed(msg: String) {
                    // A failure leaves currentLevel unchanged and only shows the message.
                    DisplayUtil.showSnackBar(fragment.activity?.window?.decorView, msg, false)
                }
            },
        )
    }

}
