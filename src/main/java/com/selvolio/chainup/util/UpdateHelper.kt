/*
 * Requests the latest version as soon as the object is constructed, on an IO thread, and handles
 * the reply on the main thread. When the server's build number is higher than the local
 * versionCode, it shows a dialog whose button opens the download URL with ACTION_VIEW. A force
 * value of 1 removes the cancel button and blocks dismissal by back or outside taps.
 */
package com.selvolio.chainup.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AppUpdateBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 检查新版本：服务器的 build 大于本机版本号时提示下载
 */
class UpdateHelper(val activity: Activity) {

    init {
        HttpClient.instance.getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AppUpdateBean>() {
                override fun onHandleSuccess(t: AppUpdateBean?) {
                    val bean = t ?: return
                    // Skips the dialog when the activity is finishing, so none is attached to a
                    // closing window. A local version of 41 against build 42 shows it; 42 against
                    // 42 does not.
                    if (activity.isFinishing || getLocalVersion(activity) >= bean.build) return
                    AlertDialog.Builder(activity)
                        .setMessage(bean.content)
                        .setCancelable(bean.force != 1)
                        .setPositiveButton(R.string.update_action_download) { dialog, _ ->
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.downloadUrl)))
                            dialog.dismiss()
                        }
                        .apply { if (bean.force != 1) setNegativeButton(android.R.string.cancel, null) }
                        .show()
                }
            })
    }

    companion object {
        /**
         * 本机的版本号（versionCode），与服务器的 build 比较；读不到时为 0
         */
        @JvmStatic
        fun getLocalVersion(context: Context): Int {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // Returning 0 means any server build above 0 triggers the prompt.
                0
            }
        }
    }
}
