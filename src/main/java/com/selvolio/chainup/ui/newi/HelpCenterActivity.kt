/*
 * Help center screen: a list of articles loaded once in onCreate and a link to the feedback
 * screen. The adapter starts empty and replaceData fills it when getHelpCenter answers on the main
 * thread. A tap opens the article in the inner browser, at the help center base address joined to
 * the article's file name.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.HelpCenterBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.FeedbackActivity
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.adapter.HelpCenterAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 帮助中心：文章列表（点开在内部浏览器中显示帮助中心地址下的文件），以及意见反馈入口
 */
class HelpCenterActivity : NewBaseActivity() {

    /**
     * Created with the activity so the click listener and the network callback work on the same
     * adapter.
     */
    val adapter = HelpCenterAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_help_center))
        val list = findViewById<RecyclerView>(R.id.rv_help_center)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Read from the adapter's data, which replaceData last set, so the position
                // matches the tapped row.
                val item = this@HelpCenterActivity.adapter.data[position]
                // The address is the base, a slash and fileName; for example a base with no
                // trailing slash and file a.html give base/a.html.
                InnerBrowserActivity.enter2(this@HelpCenterActivity, item.title, PublicInfoManager.getInstance().getHelpCenter() + "/" + item.fileName)
            }
        })
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        HttpClient.instance.getHelpCenter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<List<HelpCenterBean>>() {
                    override fun onHandleSuccess(t: List<HelpCenterBean>?) {
                        // A null body leaves the list as it was; errors go to NetObserver's own
                        // handling.
                        if (t == null) return
                        adapter.replaceData(t)
                    }
                })
    }
}
