/*
 * Shows the image whose address enter2 put under IMAGE_URL, loaded with GlideUtils, and closes
 * when the image is tapped.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils

import kotlinx.android.synthetic.main.activity_show_image.*

/**
 * One image (a payment QR code) at full size; a tap closes it.
 */
class ShowImageActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_image)
        // Reads the address under the same IMAGE_URL key that enter2 writes.
        GlideUtils.loadImage(this, intent.getStringExtra(IMAGE_URL), iv_show_image)
        iv_show_image.setOnClickListener { finish() }
    }

    companion object {
        const val IMAGE_URL = "image_url"
        fun enter2(context: Context, url: String) {
            val intent = Intent(context, ShowImageActivity::class.java)
            intent.putExtra(IMAGE_URL, url)
            context.startActivity(intent)
        }
    }
}
