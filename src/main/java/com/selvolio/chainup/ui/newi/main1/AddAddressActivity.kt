/*
 * Collects a withdrawal address for the coin symbol passed in the launching intent and submits it
 * to the server. The address can be typed in or filled from a QR scan. onCreate reads the symbol
 * and looks up the coin's tokenBase to decide whether the tag row is shown, then wires the
 * listeners. On confirm, the inputs are validated; the request is sent directly when the user has
 * neither mobile check nor Google verification enabled, and otherwise only after a verification
 * dialog collects codes. Both paths close the screen on success and show the server message on
 * error.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.google.zxing.integration.android.IntentIntegrator
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.ScanningActivity
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : NewBaseActivity() {
    // Set once in onCreate from the "symbol" extra and reused by both submit calls.
    var symbol = ""
    var tokenBase = ""
    // Mirrors the tag row's visibility, so the confirm handler checks this flag rather than the
    // view.
    var isShowTag = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        // If the extra is missing, onCreate returns right after setContentView, so no listeners
        // are attached and the buttons do nothing.
        symbol = intent.getStringExtra("symbol") ?: return
        // An unknown coin gives an empty tokenBase, which matches none of the tag chains below, so
        // the tag row stays hidden.
        tokenBase = DataManager.getCoinByName(symbol)?.tokenBase ?: ""
        // Only these three bases show the tag field; for example, tokenBase "XRP" shows it and
        // makes the tag mandatory at confirm.
        if (tokenBase == "EOS" || tokenBase == "XRP" || tokenBase == "XEM") {
            ly_tag.visibility = View.VISIBLE
            isShowTag = true
        } else {
            ly_tag.visibility = View.GONE
            isShowTag = false
        }
        Log.d(TAG, "=======symbole:=======" + symbol)
        initClickListener()
        initViews()
    }

    private fun initViews() {
        et_address.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                ll_address.setBackgroundResource(R.drawable.new_item_bg_focus)
            } else {
                ll_address.setBackgroundResource(R.drawable.new_item_bg_unfocus)
            }
        }
    }

    private fun initClickListener() {
        iv_scanner.setOnClickListener {
            // Launches ScanningActivity for a result; the scanned text arrives in
            // onActivityResult.
            val integrator = IntentIntegrator(this)
            integrator.setCaptureActivity(ScanningActivity::class.java)
            integrator.setPrompt(getString(R.string.scan_tip_aimToScan))
            integrator.setBeepEnabled(true)
            integrator.initiateScan()
        }

        btn_confirm.setOnClickListener {
            // Declared as var because the tag may be appended to it below.
            var address = et_address.text.toString().trim()
            val assetTag = et_address_name.text.toString().trim()
            val tag = et_tag.text.toString().trim()
            // Checks run in the order address, tag, remark; the first failure shows a snackbar and
            // stops the click.
            if (TextUtils.isEmpty(address)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_withdraw_address), false)
                return@setOnClickListener
            }
            // Tag-based chains send the tag joined to the address with "_"; the tag is optional only for XEM
            if (isShowTag) {
                if (tokenBase == "XEM") {
                    if (!TextUtils.isEmpty(tag)) {
                        // For example, address "abc" with tag "123" becomes "abc_123"; with an
                        // empty XEM tag, "abc" is sent unchanged.
                        address = "${address}_${tag}"
                    }
                } else {
                    if (TextUtils.isEmpty(tag)) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_tag), false)
                        return@setOnClickListener
                    }
                    address = "${address}_${tag}"
                }
            }

            if (TextUtils.isEmpty(assetTag)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.withdraw_text_remark), false)
                return@setOnClickListener
            }

            // Without logged-in user info, the click silently does nothing.
            val userInfo = LoginManager.getInstance().userInfoData ?: return@setOnClickListener

            // The direct request is used only when both values are 0; any other combination goes
            // through the dialog, which supplies the codes.
            if (userInfo.isOpenMobileCheck == 0 && userInfo.googleStatus == 0) {
                HttpClient.getInstance().addWithdrawAddress(symbol, address, withDrawName = assetTag)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<Any>() {
                            override fun onHandleSuccess(t: Any?) {
                                Log.d(TAG, "=====添加地址：==${t}")
                                ViewUtils.showSnackBar(v_container, getString(R.string.add_address_suc), true)
                                // Closes the screen as soon as the success snackbar is shown.
                                finish()
                            }

                            override fun onHandleError(code: Int, msg: String?) {
                                // The base observer's error handling runs first, then the server
                                // message is shown.
                                super.onHandleError(code, msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }

                        })

            } else {
                showVerifyDialog(address, assetTag)
            }
        }

    }

    // Receives the already joined address, so the tag is not applied again here.
    fun showVerifyDialog(address: String, assetTag: String) {
        val mConfirmVerifyDialog = ConfirmVerifyDialog()
        // Not cancelable, so the dialog can only be left through its own controls.
        mConfirmVerifyDialog.isCancelable = false
        val bundle = Bundle()
        bundle.putInt("operationType", 11)
        mConfirmVerifyDialog.arguments = bundle
        mConfirmVerifyDialog.show(supportFragmentManager, "test")
        mConfirmVerifyDialog.setConfirmVerifyListener(object : ConfirmVerifyDialog.ConfirmVerifyListener {
            override fun confirmCert(moneyPwd: String?, smsCode: String?, googleCode: String?, mobileCode: String?) {
                Log.d(TAG, "====smsCode ?===" + (smsCode != null) + "===Google ? ==" + (googleCode != null))

                // Same request as the direct path, plus the SMS and Google codes entered in the
                // dialog.
                HttpClient.getInstance().addWithdrawAddress(symbol, address, smsCode = smsCode!!, googleCode = googleCode!!, withDrawName = assetTag)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<Any>() {
                            override fun onHandleSuccess(t: Any?) {
                                Log.d(TAG, "=====添加地址：==${t}")
                                ViewUtils.showSnackBar(v_container, getString(R.string.add_address_suc), true)
                                finish()
                            }

                            override fun onHandleError(code: Int, msg: String?) {
                                super.onHandleError(code, msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }

                        })

            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are ignored here.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        result?.let {
            Log.d(TAG, "======scanner:=1===" + it.toString())
            // An empty scan leaves the address field unchanged and shows a hint instead.
            if (TextUtils.isEmpty(it.contents)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_scan_content_empty), false)
            } else {
                et_address.setText(it.contents)
            }
        }
    }
}
