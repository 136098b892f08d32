/*
 * Notice screen: page 1 of notices is loaded once in onCreate into a list, a tap opens the
 * notice's httpUrl in the inner browser, and a text link leads to the news list.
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
import com.selvolio.chainup.bean.dev.NoticeBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.NewsListActivity
import com.selvolio.chainup.ui.adapter.NoticeAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 公告列表：点公告在内部浏览器打开；另可进入行业资讯
 */
class NoticeActivity : NewBaseActivity() {

    /**
     * The adapter is given this list when built, and the click handler looks up rows in it by
     * position.
     */
    val notices = arrayListOf<NoticeBean.NoticeInfo>()
    val adapter = NoticeAdapter(notices)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_notice))
        val list = findViewById<RecyclerView>(R.id.rv_notice)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The screen title is reused as the browser title for every notice.
                InnerBrowserActivity.enter2(this@NoticeActivity, getString(R.string.title_notice), notices[position].httpUrl)
            }
        })
        findViewById<TextView>(R.id.tv_news).setOnClickListener {
            startActivity(Intent(this, NewsListActivity::class.java))
        }
        HttpClient.instance.getNoticeInfoList(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<NoticeBean>() {
                    override fun onHandleSuccess(t: NoticeBean?) {
                        // A null body leaves the list unchanged.
                        if (t == null) return
                        adapter.replaceData(t.noticeInfoList)
                    }
                })
    }
}
