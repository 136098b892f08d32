/*
 * Shows a list of countries, each with a name and dialing code, and filters it by a typed string.
 * The name is Chinese or English depending on the device language. The filter always searches
 * selectDate, the list the constructor received. publishResults stores the matched subset in the
 * private data field, gives that subset to listener through getData_2, then asks the list to
 * redraw.
 */
package com.selvolio.chainup.new_version.adapter

import android.text.TextUtils
import android.util.Log
import android.widget.Filter
import android.widget.Filterable

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo

import java.util.Locale

class AreaAdapter(data: ArrayList<CountryInfo>): BaseQuickAdapter<CountryInfo, BaseViewHolder>(R.layout.item_list_counrty_code,data),Filterable {
    /**
     * Stays null in this class, so getFilter builds a new MyFilter on every call.
     */
    private var filter: MyFilter? = null
    var listener: FilterListener? =null
    /**
     * Holds the list last set by setData. After a filter pass, that is the matched subset, not the
     * full list.
     */
    private var data = ArrayList<CountryInfo>()
    /**
     * In a property initialiser the constructor parameter hides the property, so this is the
     * constructor's list. setData later replaces only the data field, so selectDate stays the full
     * list.
     */
    var selectDate =data
    val TAG: String = AreaAdapter::class.java.simpleName
    init {
        this.data = data
    }
    fun getData_2(): ArrayList<CountryInfo> {
        return data
    }

    fun setData(data: ArrayList<CountryInfo>) {
        this.data = data
    }
    /**
     * Any language code containing "zh" shows cnName; every other locale shows enName. The dialing
     * code is shown in both cases.
     */
    override fun convert(helper: BaseViewHolder?, item: CountryInfo?) {
        val locale = Locale.getDefault()
        val language = locale.language
        if (language.contains("zh")){
            helper?.setText(R.id.tv_area_name,item?.cnName)
        }else{
            helper?.setText(R.id.tv_area_name,item?.enName)
        }
        helper?.setText(R.id.tv_area_code,item?.dialingCode)
    }

    override fun getFilter(): Filter {
        // The filter always searches the full list kept in selectDate.
        return filter ?: MyFilter(selectDate)
    }
    inner class MyFilter : Filter{
        /**
         * 原始数据表
         */
        var originalData= ArrayList<CountryInfo>()
        constructor(originalData: ArrayList<CountryInfo>) {
            this.originalData = originalData
        }

        /**
         * Filter runs this on a background thread. An empty constraint returns the whole
         * selectDate list. Otherwise every entry is tested against the trimmed, lower-cased text,
         * so "CHI " matches an enName of "China".
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {

            val filterResults = FilterResults()
            /**
             * 在这里进行过滤，返回Filter.FilterResults
             */
            Log.d(TAG, "=======s:"+constraint.toString())
            Log.d(TAG,"=======s1:"+originalData.size)
            // An empty constraint returns the full list rather than an empty result, so clearing
            // the search box restores every country.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values =selectDate
                filterResults.count = selectDate.size
            } else {
                val list = ArrayList<CountryInfo>()

                for (newbean in originalData) {
                    // Matching is case-insensitive on cnName or enName, or a substring of dialingCode
                    // after trimming; e.g. "86" matches a code "+86".
                    if (newbean.cnName.toLowerCase().contains(constraint.toString().trim().toLowerCase())|| newbean.enName?.toLowerCase()?.contains(constraint.toString().trim().toLowerCase()) == true || newbean.dialingCode.contains(constraint.toString().trim().toLowerCase())){
                        list.add(newbean)
                    }
                }
                filterResults.values = list
                filterResults.count = list.size
            }
            return filterResults
        }
        /**
         * 重新计算list的值
         */
        override fun publishResults(
            constraint: CharSequence,
            results: Filter.FilterResults
        ) {
            // Both branches of performFiltering put an ArrayList<CountryInfo> in values, so the
            // cast matches what is stored there.
            if (results.values != null) {
                setData(results.values as ArrayList<CountryInfo>)
            }
            listener?.getFilterData(getData_2())
            Log.d(TAG, "publishResults===" + getData_2().size)
            notifyDataSetChanged()
        }

    }
    /**
     * Gets the matched list after each filter pass. Filter calls publishResults on the main
     * thread.
     */
    interface FilterListener {
        fun getFilterData(list: ArrayList<CountryInfo>)
    }
}
