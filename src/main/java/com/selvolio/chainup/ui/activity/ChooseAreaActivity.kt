/*
 * Shows the country list fetched from the server with each country's dialing code, lets the user
 * jump by letter through a side bar, and returns the chosen country to the caller. loadData starts
 * the request, handleData fills mList and only then sets the adapter, and the side bar and section
 * headers both read each entry's stickItem. A tap puts the dialing code and a name in the result
 * and finishes; the name is Chinese when the system language is exactly "zh", English otherwise.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.meldebex.news.util.JsonUtils
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.wedegit.MySideBar
import com.selvolio.chainup.wedegit.SectionDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * @Description: 选择地区
 *
 */
class ChooseAreaActivity : BaseListActivity<CountryInfo>() {

    companion object {
        val CHOOSE_COUNTRY_CODE = 111
    }

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_choose_area))
        // Scrolls to the first entry whose stickItem equals the touched letter ignoring case, so
        // "b" finds "B"; if nothing matches, the list stays where it is.
        findViewById<MySideBar>(R.id.my_side_bar).setOnTouchingLetterChangedListener(object : MySideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {

                val listSize = mList.size
                for (index in 0 until listSize) {
                    if (mList[index].stickItem.equals(s, ignoreCase = true)) {
                        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
                        break
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SectionDecoration(this, object : SectionDecoration.DecorationCallback {
            // Rows share a header while their stickItem starts with the same letter: the first
            // character is upper-cased and its code becomes the id, so "a" and "A" both give 65.
            // stickItem must not be empty here.
            override fun getGroupId(position: Int): Long {
                return mList[position].stickItem[0].toUpperCase().toLong()
            }

            override fun getGroupFirstLine(position: Int): String {
                return mList[position].stickItem.substring(0, 1).toLowerCase()
            }
        }))
    }

    override fun setContentView(layoutResId: Int) {
        // The passed id is ignored; this screen always inflates its own layout, which must hold
        // the side bar and recycler view looked up in afterCreateView.
        super.setContentView(R.layout.activity_choose_area)
    }

    override fun loadData() {
        enableRefresh(false)
        getCountryList()
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_counrty_code, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder!!.itemView.findViewById<TextView>(R.id.tv_area_name).text =
                if (SystemUtils.getSystemLanguage().contentEquals("zh")) mList[position].cnName else mList[position].enName
        holder.itemView.findViewById<TextView>(R.id.tv_area_code).text = mList[position].dialingCode
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent()
        // The caller reads "countryCode" for the dialing code and "area" for the name in the same
        // language the row showed.
        intent.putExtra("countryCode", mList[position].dialingCode)
        if (SystemUtils.getSystemLanguage().contentEquals("zh"))
            intent.putExtra("area", mList[position].cnName)
        else
            intent.putExtra("area", mList[position].enName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 将字符串写入到文本文件中
     */
    fun TextToFile(strFilename: String, strBuffer: String) {
        try {
            // 创建文件
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // Writes only when external storage is mounted and otherwise does nothing; the
                // writer is closed in finally even if the write fails, and an IOException is
                // printed, not thrown.
                val file = File(Environment.getExternalStorageDirectory(), strFilename)
                Log.d(TAG, "------file----" + file.absolutePath)
                val fw = FileWriter(file)
                try {
                    // 向文件写入对象写入信息
                    fw.write(strBuffer)
                } finally {
                    // 关闭文件
                    fw.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun getCountryList() {
        // The request runs on the io scheduler, the result arrives on the main thread, and the
        // subscription is tied to the activity's lifecycle; a null body is ignored.
        HttpClient.instance.getCountryList()
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        t?.let { handleData(it) }
                    }
                })
    }

    private fun handleData(data: JsonObject) {
        findViewById<MySideBar>(R.id.my_side_bar).visibility = View.VISIBLE
        // Entries are appended to mList, dropping those with an empty dialing code; if countryList
        // is not an array, the adapter is still set with whatever mList holds.
        if (data["countryList"].isJsonArray) {
            val countryList = JsonUtils.jsonToList(data["countryList"].toString(), CountryInfo::class.java)
            for (countryBean in countryList) {
                if (!TextUtils.isEmpty(countryBean.dialingCode)) {
                    mList.add(countryBean)
                }
            }
        }
        setListAdapter()

    }

}
