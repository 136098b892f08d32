/*
 * Loads the country list once, drops entries without a dialing code, sorts the rest and shows them
 * in AreaAdapter. The search box and the letter bar both work on what the adapter currently holds.
 * The search runs the adapter's filter, whose listener shows the result, and a letter scrolls to
 * the first matching row. A tapped country is posted on the default EventBus and the screen
 * closes, so only subscribers registered at that moment receive it.
 */
package com.selvolio.chainup.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageButton

import com.google.gson.JsonObject
import com.meldebex.news.util.JsonUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.adapter.AreaAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.wedegit.ClearEditText
import com.selvolio.chainup.wedegit.MySideBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * 选择地区：国家列表（按 stickItem 字母排列），可搜索，右侧字母条跳转；选中的 CountryInfo 经 EventBus 发给订阅的页面。
 */
class SelectAreaActivity : NewBaseActivity() {

    private val adapter = AreaAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_area)
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The filter's result replaces the rows on screen.
        adapter.listener = object : AreaAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<CountryInfo>) {
                adapter.setNewData(list)
            }
        }
        // adapter.data holds the shown list, possibly filtered, so position indexes that list.
        adapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(adapter.data[position])
            finish()
        }
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Filters after each edit with the full text.
                adapter.filter.filter(s.toString())
            }
        })
        findViewById<MySideBar>(R.id.my_side_bar).setOnTouchingLetterChangedListener(object : MySideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Searches adapter.data, which after a search is the filtered list, so a letter
                // missing from the results does nothing. For example, with rows whose stickItem is
                // A, A, B, touching "b" scrolls index 2 to the top.
                val index = adapter.data.indexOfFirst { it.stickItem.equals(s, ignoreCase = true) }
                if (index >= 0) (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            }
        })
        getCountryList()
    }

    private fun getCountryList() {
        HttpClient.instance.getCountryList()
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        // A reply without "countryList" leaves the list empty.
                        val array = t?.get("countryList") ?: return
                        val list = ArrayList(JsonUtils.jsonToList(array.toString(), CountryInfo::class.java)
                                .filter { !TextUtils.isEmpty(it.dialingCode) }
                                .sortedBy { it.stickItem.toUpperCase() })
                        adapter.selectDate = list
                        adapter.setData(list)
                        adapter.setNewData(list)
                    }
                })
    }
}
