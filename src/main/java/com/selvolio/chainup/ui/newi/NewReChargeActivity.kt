/*
 * Shows the deposit screen for one coin. The coin name arrives as an intent extra, and the screen
 * asks the server for that coin's deposit address. The address, the optional tag and the QR code
 * views are then filled from the reply. The request runs on an IO thread and its reply is handled
 * on the main thread, where the copy and save-image click listeners are attached. A result with
 * request code 2018 replaces coinName and repeats the fetch, and the header buttons open the
 * deposit history for the current coin.
 */
package com.selvolio.chainup.ui.newi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_new_re_charge.*

import org.json.JSONObject

class NewReChargeActivity : NewBaseActivity() {

    /**
     * Used by every address request and by both history buttons. It is set in onCreate and
     * replaced in onActivityResult.
     */
    var coinName = ""
    /**
     * The raw "addressStr" from the latest reply, which may be in "address_tag" form. It is kept
     * so the QR-code branch can check again whether a tag was present.
     */
    var rechargeAddress = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_re_charge)
        context = this
        coinName = intent.getStringExtra("coinName")
        findViewById<TextView>(R.id.tv_coin_name).text = coinName
        GlideUtils.loadCoinIcon(context, coinName, findViewById<ImageView>(R.id.iv_coin))

        Log.d(TAG, "======CoinName:====$coinName")
        // The request returns at once; the address views are filled later in onHandleSuccess, on
        // the main thread.
        getChargeAddress()
        initClickListener()
    }


    private fun initClickListener() {
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_right2nd).setOnClickListener {
            // The coinName passed here is read when the button is tapped, so the history follows a
            // coin chosen through onActivityResult.
            CashFlowActivity.newIntent(this, "deposit", coinName)
        }
        findViewById<TextView>(R.id.tv_righttext).setOnClickListener {
            CashFlowActivity.newIntent(this, "deposit", coinName)
        }
    }


    /**
     * Each call starts a new request and, on success, sets the click listeners again. A later
     * reply therefore replaces the views and listeners from an earlier one.
     */
    private fun getChargeAddress() {
        HttpClient.getInstance().getChargeAddress(coinName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        Log.d(TAG, "====suc::===$t")
                        // The Gson tree is converted to text and parsed again as org.json so that
                        // getString can be used. That getString throws a JSONException when a key
                        // is absent.
                        val obj = JSONObject(t.toString())
                        rechargeAddress = obj.getString("addressStr")


                        // An empty address shows "---", hides the tag row and removes the tag copy
                        // listener.
                        if (TextUtils.isEmpty(rechargeAddress)) {
                            tv_address.text = "---"
                            ly_tag.visibility = View.GONE
                            tv_tag_second.visibility = View.GONE
                            tv_tag.text = ""
                            btn_copy_tag.setOnClickListener(null)
                        } else {
                            // "address_tag" splits into the address and an optional tag
                            val arrayAddress = rechargeAddress.split("_")
                            // For example, "abc_123" splits into ["abc", "123"] and shows tag
                            // "123", while "abc" gives one part and hides the tag row. With
                            // "a_b_c", only "b" is shown as the tag.
                            if (arrayAddress.size > 1) {
                                ly_tag.visibility = View.VISIBLE
                                tv_tag_second.visibility = View.VISIBLE
                                tv_tag.text = arrayAddress[1]
                                btn_copy_tag.setOnClickListener {
                                    // The tag part can be empty: "abc_" splits into ["abc", ""],
                                    // so a tap on copy reports failure.
                                    if (TextUtils.isEmpty(arrayAddress[1])) {
                                        ViewUtils.showSnackBar(v_container, getString(R.string.copy_failed), false)
                                        return@setOnClickListener
                                    } else {
                                        // Copies the text of tv_tag, which holds arrayAddress[1].
                                        Utils.copyString(tv_tag)
                                        ViewUtils.showSnackBar(v_container, getString(R.string.common_tip_copySuccess), true)
                                    }
                                }
                            } else {
                                ly_tag.visibility = View.GONE
                                tv_tag_second.visibility = View.GONE
                            }
                            // The text before the first underscore, or the whole string when it
                            // has none.
                            tv_address.text = arrayAddress[0]
                            btn_copy_address.setOnClickListener {
                                if (TextUtils.isEmpty(arrayAddress[0])) {
                                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_copy_addr_failed), false)
                                    return@setOnClickListener
                                } else {
                                    Utils.copyString(tv_address)
                                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_copy_addr_suc), true)
                                }
                            }
                        }


                        // Read separately from the address, so this branch runs whether or not an
                        // address was shown.
                        val googleImg = obj.getString("addressQRCode")
                        if (TextUtils.isEmpty(googleImg)) {
                            iv_address_qr_code.visibility = View.INVISIBLE
                            // The copy-address button is hidden whenever the QR code is missing,
                            // even if an address is displayed.
                            btn_copy_address.visibility = View.GONE


                            // This runs after the address block; a missing QR code hides the
                            // tag row only when the address carried no tag.
                            if (rechargeAddress.split("_").size <= 1) {
                                ly_tag.visibility = View.GONE
                                tv_tag_second.visibility = View.GONE
                            }

                            // Without a QR image, a tap on save only reports failure.
                            tv_save_qr_code.setOnClickListener {
                                ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                            }
                        } else {
                            iv_address_qr_code.visibility = View.VISIBLE
                            // data URL: the base64 payload follows the comma
                            val googleArrays = googleImg?.split(",")
                            // For example, "data:image/png;base64,<payload>" splits at the comma,
                            // and index 1 is the payload that follows it.
                            val base64Code = googleArrays!![1]
                            Log.d(TAG, "=====GoogleImg:====$base64Code")
                            iv_address_qr_code.setImageBitmap(Utils.stringtoBitmap(base64Code))

                            // Storage permission is requested on every tap. The bitmap is then
                            // decoded again from the captured base64Code instead of being read
                            // from the ImageView.
                            tv_save_qr_code.setOnClickListener {
                                //保存图片
                                RxPermissions(this@NewReChargeActivity as Activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe { success ->
                                            if (success) {
                                                Log.d(TAG, "---拿到权限---")
                                                val bitmap = Utils.stringtoBitmap(base64Code)
                                                if (bitmap != null) {
                                                    // Each outcome shows a message: a null bitmap or a
                                                    // failed save shows save_fail, and a saved image
                                                    // shows save_success.
                                                    if (ImageTools.saveImageToGallery(context, bitmap)) {
                                                        ViewUtils.showSnackBar(v_container, getString(R.string.save_success), true)
                                                    } else {
                                                        ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                                                    }
                                                } else {
                                                    ViewUtils.showSnackBar(v_container, getString(R.string.save_fail), false)
                                                }
                                            } else {
                                                //权限被拒绝
                                                ViewUtils.showSnackBar(v_container, getString(R.string.warn_storage_permission), false)
                                            }
                                        }
                            }
                        }
                    }

                    // The base class handling runs first, and then the server message is shown in
                    // a snackbar.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "====err=$msg")
                        ViewUtils.showSnackBar(v_container, msg, false)
                    }

                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only when request code 2018 returns RESULT_OK. Other results leave the current
        // coin unchanged.
        if (requestCode == 2018 && resultCode == Activity.RESULT_OK) {
            // Missing data or a missing "selected_coin" extra gives an empty coinName, and that
            // empty name is then sent in the request.
            coinName = data?.getStringExtra("selected_coin") ?: ""
            // The fetch is asynchronous, so the name and icon below are updated before the new
            // address arrives.
            getChargeAddress()
            findViewById<TextView>(R.id.tv_coin_name).text = coinName
            GlideUtils.loadCoinIcon(context, coinName, findViewById<ImageView>(R.id.iv_coin))
        }
    }
}
