/*
 * Shows a paged list of industry news on BaseListActivity. loadData calls getNews, which requests
 * page mPage and appends the returned items to mList. It then turns load-more on or off by
 * comparing the page size with mCount and rebuilds the adapter. Each row is bound from mList by
 * position, and tapping a row opens its URL in InnerBrowserActivity.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meldebex.news.util.DateUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.HomePageData
import com.selvolio.chainup.bean.NewsData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.wedegit.NarrowItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_news_list.*

class NewsListActivity : BaseListActivity<HomePageData.News>() {

    override fun setContentView(layoutResID: Int) {
        // Ignores layoutResID and always inflates activity_news_list.
        super.setContentView(R.layout.activity_news_list)
    }


    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_industry_information))
        // The decoration is added once here. Adding it on each load would stack extra spacing.
        recycler_view.addItemDecoration(NarrowItemDecoration(this))
    }

    override fun loadData() {
        Log.d(TAG, "-------loadData()-----")
        getNews()
    }

    fun getNews() {
        Log.d(TAG, "---mPage:--" + mPage)
        // Requests whichever page number mPage currently holds.
        HttpClient.getInstance().getNewsList(mPage)
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<NewsData>() {
                override fun onHandleSuccess(t: NewsData?) {
                    if (t != null) {
                        Log.d(TAG, "----size:---" + t.newsList.size)
                        handleData(t)
                        // A short page means there is no more data. For example, if mCount is 10,
                        // a page of 7 items disables load-more, while a page of 10 keeps it on.
                        if (t.newsList.size < mCount) {
                            enableLoadMore(false)
                        } else {
                            enableLoadMore(true)
                        }
                    }
                    // Runs even when the response body is null, so the list is refreshed either
                    // way.
                    setListAdapter()
                }

            })
    }

    fun handleData(data: NewsData) {
        // Appends rather than replaces, so items from earlier pages stay in the list.
        this.mList.addAll(data.newsList)
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return layoutInflater.inflate(R.layout.item_list_home_news_more, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder!!.itemView.findViewById<TextView>(R.id.tv_title).text = mList[position].title
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = mList[position].topic
        // mtime is converted to Long and formatted by DateUtils as a year-month-day date.
        holder.itemView.findViewById<TextView>(R.id.tv_date).text =
            DateUtils.longToString("yyyy-MM-dd", mList[position].mtime.toLong())
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        // The literal keys "url" and "title" must match InnerBrowserActivity.URL and TITLE. Every
        // item opens with the same fixed title, not its own title.
        val intent = Intent(this, InnerBrowserActivity::class.java)
        intent.putExtra("url", mList[position].httpUrl)
        intent.putExtra("title", getString(R.string.title_information))
        jumpToActivity(intent)
    }
}
