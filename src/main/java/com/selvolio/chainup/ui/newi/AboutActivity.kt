/*
 * Shows an about screen listing server-supplied entries with the local version added at the top,
 * and lets the user check for an app update. The about list is requested again on every resume,
 * and its subscription is disposed on pause, so a reply that arrives after the screen leaves the
 * foreground is dropped. The bottom button fetches the latest version info and compares its build
 * number with the local version. It then either shows a snackbar or opens an update dialog that
 * sends the user to the download URL in a browser.
 */
package com.selvolio.chainup.ui.newi

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.google.gson.JsonObject
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AboutUSBean
import com.selvolio.chainup.bean.AppUpdateBean
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.adapter.AbountAdapter
import com.selvolio.chainup.util.PackageInfoUtils
import com.selvolio.chainup.util.UpdateHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : NewBaseActivity() {
    // Holds the subscription of the most recent about-us request, captured in doOnSubscribe. Each
    // onResume overwrites it, and onPause disposes it.
    private var aboutDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        context = this
        // The button is enabled before its listener is attached. Each tap starts a new, untracked
        // update-check request.
        cub_submit.isEnable(true)
        cub_submit.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                checkAppUpdate()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume rebuilds the list with a new adapter each time the screen comes
        // back.
        getAboutUs()
    }

    override fun onPause() {
        aboutDisposable?.dispose()
        super.onPause()
    }

    private fun getVersionName(): String {
        var packageManager = this.packageManager
        var packageInfo = packageManager.getPackageInfo(this.packageName, 0)
        return packageInfo.versionName
    }


    /**
     * 关于我们
     */
    fun getAboutUs() {
        HttpClient.getInstance().aboutUs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { aboutDisposable = it }
                .subscribe(object : NetObserver<ArrayList<AboutUSBean>>() {
                    override fun onHandleSuccess(t: ArrayList<AboutUSBean>?) {
                        // A null body ends the handler early, so the RecyclerView keeps whatever
                        // it already showed.
                        val list = t ?: return
                        // Mutates the received list by putting the version row first. For example,
                        // 3 server entries become 4 rows, with the version at index 0.
                        list.add(0, AboutUSBean("${getString(R.string.common_text_versionCode)}", "${PackageInfoUtils.packageNameOrCode(this@AboutActivity)}"))
                        var adapter = AbountAdapter(list)
                        var linearLayoutManager = LinearLayoutManager(context)
                        rv_about.layoutManager = linearLayoutManager
                        rv_about.adapter = adapter
                        // Freezing stops the RecyclerView from laying out or scrolling again once
                        // the list is set.
                        rv_about.isLayoutFrozen = true
                    }

                })
    }


    //app版本检测更新
    fun checkAppUpdate() {
        HttpClient.getInstance().appVersion
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AppUpdateBean>() {
                    override fun onHandleSuccess(t: AppUpdateBean?) {
                        t?.let {
                            Log.d(TAG, "====检查更新：=======" + t.toString())
                            //校验版本与提示更新
                            var appVersionCode = UpdateHelper.getLocalVersion(this@AboutActivity)
                            // Checks whether the server's build is newer than the local version.
                            // For example, local 12 and build 13 opens the dialog, while 13
                            // against 13 shows the snackbar.
                            if (appVersionCode < it.build) {//需要更新
                                showUpdateDialog(it)
                            } else {
                                DisplayUtil.showSnackBar(window?.decorView, "不需要更新", false)
                            }
                        }
                    }

                    // Shows the failure message to the user as well as logging the code and
                    // message.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        DisplayUtil.showSnackBar(window?.decorView, msg, false)
                        Log.d(TAG, "======error:==" + code + ":msg+" + msg)
                    }
                })
    }


    /**
     * 弹出更新弹窗
     */
    private fun showUpdateDialog(bean: AppUpdateBean) {
        // Outside taps are ignored, and the key listener returns true for back, which consumes it.
        // The dialog closes only through its buttons.
        TDialog.Builder(supportFragmentManager)
                .setLayoutRes(R.layout.dialog_update)
                .setScreenWidthAspect(this, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)//弹窗背景灰色透明度值，0为全透明
                .setCancelableOutside(false)
                .setOnBindViewListener(OnBindViewListener { viewHolder ->
                    viewHolder?.setText(R.id.tv_title, getTitle())
                    // Fills the dialog body with the server-provided update notes.
                    viewHolder?.setText(R.id.tv_content, bean.content)

                    //是否强制更新
                    if (bean.force == 1) {
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.GONE
                    } else {
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.VISIBLE
                    }
                })
                .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
                .setOnViewClickListener { viewHolder, view, tDialog ->
                    when (view.id) {
                        R.id.btn_cancel -> {
                            // Cancel closes the dialog and records the offered build number
                            // through SymbolManager.
                            tDialog.dismiss()
                            //提示忽略本次版本更新
                            SymbolManager.getInstance().saveForceUpdate(bean.build)
                        }
                        R.id.btn_confirm -> {
                            //跳转浏览器进行更新
                            val uri = Uri.parse(bean.downloadUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            tDialog.dismiss()
                        }
                    }
                }
                .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })
                .create()
                .show()
    }


    //联系客服电话
    fun getContactPhone() {
        // The contact-phone response is only logged here, and failures appear in a snackbar.
        HttpClient.getInstance().contactPhone
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        Log.d(TAG, "===suc:======" + t)
                    }

                    // Overrides the message-only onHandleError overload, unlike the
                    // code-and-message variant used by checkAppUpdate.
                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        DisplayUtil.showSnackBar(window?.decorView, msg, false)
                        Log.d(TAG, "====err:====" + msg)
                    }
                })
    }


}
