/*
 * Renders a view into a bitmap, and opens the phone dialer with a number filled in.
 */
package com.selvolio.chainup.new_version.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View

/**
 * 控件截图与拨号
 */
object ScreenShotUtil {

    /**
     * 按控件当前大小画成图片；控件还没有大小时为 null
     */
    fun getScreenshotBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        // Sized from the last layout, so the view must already be laid out; ARGB_8888 keeps
        // transparency.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 打开拨号界面并填入号码
     */
    fun diallPhone(context: Context, phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        // Needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
