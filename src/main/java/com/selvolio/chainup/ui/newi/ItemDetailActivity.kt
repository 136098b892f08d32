/*
 * Shows a notice or a web page in a WebView and picks one of three content sources from intent
 * extras, which the companion launch helpers set. With the homepage flag set, the ID extra is
 * loaded directly as a URL. Otherwise, for an announcement or a notice, the notice detail request
 * returns HTML markup that is rendered in place. In all other cases, a common key-value request
 * supplies an h5_url base, from which a CMS notice page URL is built. Each path hides the loading
 * image when its page finishes, its load fails or its request completes.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LanguageUtil
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_item_detail.*

class ItemDetailActivity : NewBaseActivity() {

    // Holds either a notice id or, for the direct-URL launch, a full URL, because both travel
    // under the same ID extra.
    var id = ""
    var isNotice = true
    var homepageBar = false
    var isAnnouncement = false
    var partUrl = ""
    // Set by onReceivedError and never reset, so once an error occurs, later onPageFinished calls
    // leave the loading image to the error handler.
    private var isError = false
    var from = -1

    companion object {

        private const val TITLE = "title"
        /**
         * This single key carries both notice ids and plain URLs, and onCreate reads it the same
         * way for every path.
         */
        private const val ID = "html_url"
        private const val IS_NOTICE = "is_notice"
        private const val IS_HOMEPAGE = "is_homepageBar"
        private const val IS_ANNOUNCEMENT = "is_announcement"

        /**
         * 公告
         */
        fun enter2(context: Context, id: String, title: String, isNotice: Boolean,homepageBar: Boolean= false) {
            val intent = Intent(context, ItemDetailActivity::class.java)
            intent.putExtra(ID, id)
            intent.putExtra(TITLE, title)
            intent.putExtra(IS_NOTICE, isNotice)
            // With the default of false, the isNotice argument alone decides between the notice
            // detail path and the CMS page path.
            intent.putExtra(IS_HOMEPAGE, homepageBar)
            context.startActivity(intent)

        }

        /**
         * 系统公告
         */
        fun enter2Announcement(context: Context, id: String, title: String, isNotice: Boolean) {
            val intent = Intent(context, ItemDetailActivity::class.java)
            intent.putExtra(ID, id)
            intent.putExtra(TITLE, title)
            intent.putExtra(IS_NOTICE, isNotice)
            // Homepage false plus announcement true always sends onCreate down the notice detail
            // path, whatever isNotice is.
            intent.putExtra(IS_HOMEPAGE, false)
            intent.putExtra(IS_ANNOUNCEMENT, true)
            context.startActivity(intent)

        }
        /**
         * 直接打开网页链接
         */
        fun enter2(context: Context,url :String) {
            val intent = Intent(context, ItemDetailActivity::class.java)
            intent.putExtra(ID, url)
            intent.putExtra(TITLE, "")
            intent.putExtra(IS_NOTICE, false)
            // Homepage true makes onCreate pass the URL straight to initWeb, ahead of every other
            // flag.
            intent.putExtra(IS_HOMEPAGE, true)
            context.startActivity(intent)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail)

        web_view.setBackgroundColor(Color.TRANSPARENT);
        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // These defaults decide the path when extras are missing: notice true, homepage false,
        // announcement false, so a bare intent takes the notice detail path.
        isNotice = intent.getBooleanExtra(IS_NOTICE, true)
        homepageBar = intent.getBooleanExtra(IS_HOMEPAGE, false)
        isAnnouncement = intent.getBooleanExtra(IS_ANNOUNCEMENT, false)
        id = intent.getStringExtra(ID)
        // Homepage is checked first. For example, enter2(context, url) sets homepage true and
        // notice false, so initWeb(url) runs.
        if (homepageBar) {
            v_title.setTitle(intent.getStringExtra(TITLE))
            initWeb(id)
        } else if (isAnnouncement || isNotice) {
            val title = intent.getStringExtra(TITLE)
            // Falls back to the generic notice title when the caller passed an empty or missing
            // title.
            if (title.isNullOrEmpty()) {
                v_title?.setTitle(getString(R.string.title_notice_detail))
            } else {
                v_title?.setTitle(title)
            }
            getNoticeDetail(id)
        } else {
            // Reached only when homepage, announcement and notice are all false, as with enter2
            // called with isNotice false.
            getWK()
        }
    }

    fun initWeb(url: String) {
        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        // Settings are applied on each call; wide viewport together with overview mode scales the
        // page to the screen width.
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        web_view.requestFocusFromTouch()
        val webViewClient = WebViewClient()
        web_view.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // The flag is raised before the loading image is hidden, so a following
                // onPageFinished does not act again.
                isError = true
                runOnUiThread {
                    activity_new_video_loading_image.visibility = View.GONE
                    ToastUtils.showToast("网络异常")
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isError) {
                    runOnUiThread {
                        activity_new_video_loading_image.visibility = View.GONE
                    }
                }
            }
        }
        web_view.loadUrl(url)
    }

    fun getWK() {
        HttpClient.instance.getCommonKV().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {

                override fun onHandleSuccess(json: JsonObject) {
                    // Without the h5_url key, nothing is loaded and the loading image stays
                    // visible.
                    if (json.has("h5_url")) {
                        partUrl = json?.get("h5_url")!!.asString
                        Log.d(TAG, "=========:::" + partUrl + "/noticeDetail?id=" + id + "&isapp=1")
                        v_title.setTitle(intent.getStringExtra(TITLE))
                        Log.d(
                            TAG,
                            "=========:::" + partUrl + "/noticeDetail?id=" + id + "&type=cms" + "&isapp=1"
                        )
                        // For example, with base B, id 12 and selected language L, this loads
                        // B/noticeDetail?id=12&type=cms&isapp=1&lan=L.
                        initWeb("$partUrl/noticeDetail?id=$id&type=cms&isapp=1&lan=${LanguageUtil.getSelectLanguage()}")

                    }
                }

            })
    }

    fun getNoticeDetail(id: String) {
        HttpClient.instance.getNoticeDetail(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {

                override fun onHandleSuccess(json: JsonObject) {
                    // Hidden as soon as the response arrives, before rendering, because this path
                    // installs no custom WebViewClient that could report page completion.
                    activity_new_video_loading_image?.visibility = View.GONE
                    // Without an html key, the web view stays empty, although the loading image is
                    // already hidden.
                    if (json.has("html")) {
                        val webSettings = web_view.settings
                        webSettings.javaScriptEnabled = true
                        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
                        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
                        webSettings.setSupportZoom(true)
                        webSettings.builtInZoomControls = true
                        web_view.requestFocusFromTouch()
                        // The html field holds markup, which is rendered in place through loadDataWithBaseURL
                        // rather than fetched as a page.
                        var url = json?.get("html")!!.asString
                        // Null base and history URLs load the markup as standalone content, with
                        // the text/html MIME type and UTF-8 encoding.
                        web_view.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // Any error code from the request also clears the loading image; the base
                    // NetObserver handling runs first.
                    activity_new_video_loading_image?.visibility = View.GONE
                }

            })
    }

}
