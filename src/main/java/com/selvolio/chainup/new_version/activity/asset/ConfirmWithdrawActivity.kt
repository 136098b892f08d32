/*
 * Final withdrawal step. enter copies the withdraw form's values into the intent, and onCreate
 * reads them back into fields and shows the address, amount and fee with the coin symbol. The SMS
 * and Google code inputs are shown only when the logged-in user has those checks switched on.
 * Pressing confirm opens the fund password dialog, whose callback calls withdraw with the entered
 * password. withdraw sends every stored value plus both codes; on success it closes the dialog,
 * opens the withdraw record screen and finishes. A failed request leaves the dialog open and shows
 * the server message through NetObserver.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.dialog.AssetsPassDialogFragment
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The last step of a withdrawal: shows the address, amount and fee from the withdraw form, takes
 * the SMS (and Google) code the account needs, then the fund password, and sends the withdrawal.
 */
class ConfirmWithdrawActivity : NewBaseActivity() {

    var addressId = ""
    var label = ""
    var tag = ""
    var address = ""
    var symbol = ""
    var amount = ""
    var fee = ""
    var trustStatus = false
    /**
     * Kept so that the success callback can dismiss the dialog that started the request.
     */
    var passDialog: AssetsPassDialogFragment? = null

    companion object {
        fun enter(activity: Activity, addressId: String, label: String, tag: String, address: String, symbol: String,
                  amount: String, fee: String, trustStatus: Boolean) {
            val intent = Intent(activity, ConfirmWithdrawActivity::class.java)
            intent.putExtra("addressId", addressId)
            intent.putExtra("label", label)
            intent.putExtra("tag", tag)
            intent.putExtra("address", address)
            intent.putExtra("symbol", symbol)
            intent.putExtra("amount", amount)
            intent.putExtra("fee", fee)
            intent.putExtra("trustStatus", trustStatus)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_withdraw)
        // Each missing extra becomes an empty string and is still sent in the withdrawal as empty.
        addressId = intent.getStringExtra("addressId") ?: ""
        label = intent.getStringExtra("label") ?: ""
        tag = intent.getStringExtra("tag") ?: ""
        address = intent.getStringExtra("address") ?: ""
        symbol = intent.getStringExtra("symbol") ?: ""
        amount = intent.getStringExtra("amount") ?: ""
        fee = intent.getStringExtra("fee") ?: ""
        trustStatus = intent.getBooleanExtra("trustStatus", false)
        findViewById<TextView>(R.id.tv_withdraw_address).text = address
        findViewById<TextView>(R.id.tv_withdraw_amount).text = "$amount $symbol"
        findViewById<TextView>(R.id.tv_withdraw_fee).text = "$fee $symbol"
        val userInfo = LoginManager.getInstance().userInfoData
        // Visible only when isOpenMobileCheck is exactly 1; missing user info hides it.
        findViewById<ComVerifyView>(R.id.cvv_sms).visibility = if (userInfo?.isOpenMobileCheck == 1) View.VISIBLE else View.GONE
        // Visible only when googleStatus is exactly 1.
        findViewById<EditText>(R.id.et_google_code).visibility = if (userInfo?.googleStatus == 1) View.VISIBLE else View.GONE
        // Confirm is enabled straight away, and nothing checks the code fields before the password
        // step.
        findViewById<CommonlyUsedButton>(R.id.cubtn_confirm).isEnable(true)
        findViewById<CommonlyUsedButton>(R.id.cubtn_confirm).setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // A new dialog is made on each press, and only the latest one is kept in
                // passDialog.
                passDialog = AssetsPassDialogFragment()
                passDialog?.setAssetsCertListener(object : AssetsPassDialogFragment.AssetsCertListener {
                    override fun onAssetsCert(pass: String) {
                        withdraw(pass)
                    }
                })
                passDialog?.show(supportFragmentManager, "assets_pass")
            }
        })
    }

    private fun withdraw(pass: String) {
        HttpClient.instance.doWithdraw(symbol, addressId, address, label, amount, fee, pass,
                findViewById<ComVerifyView>(R.id.cvv_sms).code, findViewById<EditText>(R.id.et_google_code).text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    passDialog?.dismiss()
                    ToastUtils.showToast(getString(R.string.withdraw_success))
                    // The record screen is opened for this symbol with TRANSFER_WITHDRAW_RECORD
                    // and 7, before this screen finishes.
                    WithDrawRecordActivity.enter2(this@ConfirmWithdrawActivity, symbol, TRANSFER_WITHDRAW_RECORD, 7)
                    finish()
                }
            })
    }
}
