/*
 * Settings screen with a logout row and a language row, the latter opening
 * OTCChooseLanguageActivity. Logout goes through a confirmation dialog whose confirm button calls
 * logout(). That call shows a progress dialog, sends the logout request on an IO thread and
 * handles the answer on the main thread. On success it shows a snackbar, clears the stored token
 * and finishes. On error it shows the server message and keeps the screen open.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_otc_setting.*

class OTCSettingActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_setting)
        setSelectOnclick()
    }

    /**
     * 点击事件
     */
    private fun setSelectOnclick() {
        activity_otc_setting_out.setOnClickListener {
            // Logout is not sent from here; the dialog's confirm button does that.
            showLogoutDialog()
        }
        activity_otc_setting_change_launch.setOnClickListener {
            OTCChooseLanguageActivity.newIntent(this@OTCSettingActivity)
        }

    }

    companion object {
        fun newIntent(context: Context) {
            val intent = Intent(context, OTCSettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    fun logout() {
        showProgressDialog()
        // subscribeOn moves the request off the main thread, and observeOn brings the callbacks
        // back to it so they can touch views.
        HttpClient.instance.logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {

                    override fun onHandleSuccess(t: Any?) {
                        // The progress dialog is closed in both the success and the error handler.
                        cancelProgressDialog()
                        ViewUtils.showSnackBar(v_container, getString(com.selvolio.chainup.R.string.common_action_logout), true)
                        // The token is cleared only after the server confirms; on error the user
                        // stays logged in locally.
                        LoginManager.getInstance().clearToken()
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        // msg comes straight from the error callback and may be null.
                        ViewUtils.showSnackBar(v_container, msg, false)
                    }
                })
    }

    fun showLogoutDialog() {
        // Dialog at 80% of screen width, centred, with the background dimmed to 0.8, and a tap
        // outside dismisses it.
        TDialog.Builder(supportFragmentManager)
                .setLayoutRes(R.layout.dialog_logout)
                .setScreenWidthAspect(this, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setCancelableOutside(true)
                .addOnClickListener(com.chainup.exchange.kk.R.id.btn_confirm, com.sobot.chat.R.id.btn_cancel)
                .setOnViewClickListener { viewHolder, view, tDialog ->
                    when (view.id) {
                        com.sobot.chat.R.id.btn_cancel -> {
                            tDialog.dismiss()
                        }
                        com.chainup.exchange.kk.R.id.btn_confirm -> {
                            // The request is started before the dialog closes; its callbacks
                            // belong to the activity, not to the dialog.
                            logout()
                            tDialog.dismiss()
                        }
                    }
                }
                .create()
                .show()
    }


}
