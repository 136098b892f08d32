/*
 * Fills a red-package share card with a logo, a QR code of the share URL, the coin symbol, the
 * sender's nickname and a background, then shares a screenshot of it. After a delay it captures
 * the card container and requests storage permission. If granted, it saves the image to the
 * gallery and opens a share chooser; otherwise it shows a snackbar. The casts to FragmentActivity,
 * Activity and AppCompatActivity require the context to be an activity of those kinds.
 */
package com.selvolio.chainup.new_version.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chainup.exchange.kk.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.utils.ScreenShotUtil
import com.selvolio.chainup.redpackage.bean.CreatePackageBean
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.util.ViewUtils
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource

/**
 * isDirectShare only picks the screenshot delay: 200 ms when true, 2500 ms otherwise.
 */
internal class Share4RedPackageBindViewListener(
        var context: Context,
        var bean: CreatePackageBean?,
        var isDirectShare: Boolean) : OnBindViewListener {


    @SuppressLint("WrongViewCast")
    override fun bindView(holder: BindViewHolder?) {
        var ivLogo = holder?.getView<ImageView>(R.id.iv_logo)
        // When logo_black is empty or the logo info is null, no load starts and iv_logo keeps
        // whatever image the layout gives it.
        val info = PublicInfoManager.getNewAppLogos()
        // The check and the load both use logo_black.
        if (!TextUtils.isEmpty(info?.logo_black)) {
            GlideUtils.loadImageHeader(context, info?.logo_black, ivLogo)
        }
        // The QR code is generated as a 300 by 300 bitmap from bean.shareUrl.
        holder?.getView<ImageView>(com.selvolio.chainup.R.id.iv_qr_code)?.setImageBitmap(
                BitmapUtils.generateBitmap(bean?.shareUrl, 300, 300))
        val tvCoin = holder?.getView<TextView>(R.id.tv_coin)
        // Symbol length, or 0 when the bean or symbol is null. For example "USDT" (4) gets 16sp
        // and "ABCDE" (5) gets 12sp, so longer symbols still fit.
        val coinSymbol = bean?.coinSymbol?.length ?: 0
        if (coinSymbol > 4) {
            tvCoin?.textSize = 12.0f
        } else {
            tvCoin?.textSize = 16.0f
        }
        // If bean or coinSymbol is null, Kotlin's toString on null gives "null", so the text shows
        // "NULL".
        tvCoin?.text = bean?.coinSymbol.toString().toUpperCase()
        // The nickname fills the placeholder in redpacket_send_from; a null bean passes null to
        // String.format.
        holder?.getView<TextView>(R.id.tv_red_package_owner)?.text =
                String.format(context.getString(
                        com.selvolio.chainup.R.string.redpacket_send_from),
                        bean?.nickName)

        val bg_container = holder?.getView<ConstraintLayout>(com.selvolio.chainup.R.id.ly_red_package)
        // A localized background (Chinese or English) is set at once. The Glide load below
        // replaces it only when bean.background finishes loading.
        if (SystemUtils.isZh()) {
            bg_container?.backgroundResource = com.selvolio.chainup.R.mipmap.online_chinese
        } else {
            bg_container?.backgroundResource = com.selvolio.chainup.R.mipmap.online_english
        }
        // If the remote background arrives after the delayed screenshot, the captured image still
        // shows the localized background.
        Glide.with(context as FragmentActivity).load(bean?.background)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        bg_container?.backgroundDrawable = resource
                    }
                })

        // 延时截图后保存并分享
        Handler().postDelayed({
            // Only the card container is captured, not the whole screen. If the container is null,
            // nothing is captured, saved or shared.
            bg_container?.let { bc ->
                val bitmap = ScreenShotUtil.getScreenshotBitmap(bc)
                // The save and share steps run inside the permission callback, so they happen only
                // after the user answers the prompt.
                RxPermissions(context as Activity).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { granted ->
                            if (granted) {
                                // A null screenshot skips saving and sharing without any message.
                                bitmap?.let { bitmap ->
                                    val uri = ImageTools.saveImage2Gallery(
                                            context, bean?.shareUrl, bitmap)
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.type = "image/*"
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    context.startActivity(Intent.createChooser(shareIntent, "分享"))

                                }
                            } else {
                                // The snackbar is anchored to the window's decor view and shows
                                // the storage permission warning.
                                ViewUtils.showSnackBar((context as AppCompatActivity)?.window?.decorView,
                                        context.getString(com.selvolio.chainup.R.string.warn_storage_permission), false)
                            }
                        }
            }
        }, if (isDirectShare) 200L else 2500)
    }

}
