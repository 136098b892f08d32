/*
 * Shows a web page inside the app. Callers start it through enter2 with a title and a URL as
 * intent extras. onCreate configures the WebView first and then reads the extras, sets the title
 * and loads the URL, so the settings and clients already apply to the first load. The Chrome
 * client drives the progress bar, and a key listener makes Back step through the page history
 * before the activity is left.
 */
package com.selvolio.chainup.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_inner_browser.*

/**
 * @Description: 内部浏览页
 */
class InnerBrowserActivity : NewBaseActivity() {
    companion object {
        /**
         * These are the extra keys. NewsListActivity writes the literal strings "url" and "title",
         * so changing these values would break that caller.
         */
        const val URL = "url"
        const val TITLE = "title"
        fun enter2(context: Context, title: String, url: String) {
            val intent = Intent(context, InnerBrowserActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inner_browser)
        // initWebView must run before initView, because initView calls loadUrl and the first page
        // should load with these settings.
        initWebView()
        initView()
    }

    private fun initView() {
        val url = intent.getStringExtra(URL)
        val title = intent.getStringExtra(TITLE)
        // A missing or empty title leaves tv_title with its layout text. The safe call skips the
        // step if the layout has no tv_title.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title)?.text = title
        }
        web_view.loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        web_view.settings.javaScriptEnabled = true

        web_view.settings.builtInZoomControls = false

        // 设置 缓存模式
        web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Enables DOM storage so pages that use localStorage keep working.
        web_view.settings.domStorageEnabled = true

        web_view.settings.setAppCacheEnabled(false)

        web_view.settings.allowFileAccess = false


        web_view.settings.setSupportMultipleWindows(false)

        web_view.settings.blockNetworkImage = false

        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // an external browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress reaches 100 when the load ends, and the bar is then hidden. Any lower
                // value, for example 40, shows the bar filled to 40.
                if (newProgress == 100) {
                    progress_bar.visibility = View.GONE
                } else {
                    progress_bar.visibility = View.VISIBLE
                    progress_bar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }

        //点击返回上一页面而不是退出浏览器
        web_view.setOnKeyListener(object : View.OnKeyListener {
            // 设置返回键
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_DOWN is handled, and returning true consumes it. With history A then
                // B, Back returns to A. On A, canGoBack is false, so false is returned and normal
                // activity back handling closes the page.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
                    web_view.goBack()
                    return true
                }
                return false

            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
