/*
 * Shows the logged-in user's invite link as text and as a QR code, and lets the user copy the link
 * or save the QR image to the gallery. onCreate reads the link from LoginManager's user info,
 * renders it into a bitmap kept in a field, and then wires the buttons. The save handler reads
 * that same field, so onCreate must fill it before any tap. Saving first asks for storage write
 * permission through RxPermissions, and each outcome is reported with a snackbar in the shared
 * container.
 */
package com.selvolio.chainup.ui.newi

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

class InviteLinkActivity : NewBaseActivity() {

    /**
     * Stays empty when LoginManager has no user info; onCreate fills it before the label, the QR
     * code and the copy button use it.
     */
    var inviteUrl = ""
    /**
     * QR image built from inviteUrl in onCreate; the save handler treats null as a failed save.
     */
    var bitmap :Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_link)
        setContext(this)
        LoginManager.getInstance().userInfoData?.apply {
            // The labelled this is needed because inside apply the receiver also has an inviteUrl,
            // and an unqualified name would refer to that one.
            this@InviteLinkActivity.inviteUrl = this.inviteUrl

        }
        findViewById<TextView>(R.id.tv_address)?.apply {
            text = getString(R.string.invite_addr) + inviteUrl
        }

        bitmap = BitmapUtils.generateBitmap(inviteUrl, 300, 300)
        val iv = findViewById<ImageView>(R.id.iv_address_qr_code)
        iv?.setImageBitmap(bitmap)


        initClickListener()
    }

    private fun initClickListener() {

        findViewById<Button>(R.id.btn_copy_address).setOnClickListener {
            Utils.copyString(inviteUrl)
            ViewUtils.showSnackBar(
                findViewById(R.id.v_container),
                getString(R.string.toast_copy_addr_suc),
                true
            )

        }

        findViewById<TextView>(R.id.tv_save_qr_code).setOnClickListener {
            // Permission is requested again on each tap; the subscribe lambda gets true only when
            // it is granted.
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                      Log.d(TAG, "---拿到权限---")
                        // When no bitmap exists, the failure message is shown and no write is
                        // attempted.
                        if (bitmap == null) {
                            ViewUtils.showSnackBar(
                                findViewById(R.id.v_container),
                                getString(R.string.save_fail),
                                false
                            )
                            return@subscribe
                        }
                        // ImageTools reports the result as a boolean, which picks the success or
                        // the failure snackbar below.
                        val saveImageToGallery = ImageTools.saveImageToGallery(context, bitmap)
                        if (saveImageToGallery) {
                            ViewUtils.showSnackBar(
                                findViewById(R.id.v_container),
                                getString(R.string.save_success),
                                true
                            )
                        } else {
                            ViewUtils.showSnackBar(
                                findViewById(R.id.v_container),
                                getString(R.string.save_fail),
                                false
                            )

                        }

                    } else {
                        // When permission is denied, only a warning is shown and nothing is saved.
                        ViewUtils.showSnackBar(
                            findViewById(R.id.v_container),
                            getString(R.string.warn_storage_permission),
                            false
                        )
                    }
                }
        }

    }


}
