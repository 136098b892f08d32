/*
 * Lists the market names held by SymbolManager, one row per market, showing each name in upper
 * case and whether that market has any shown symbol. The list is filled once in loadData, and the
 * rows are redrawn on every resume and after a successful result for request code 100. Each redraw
 * queries SQLManager again, so the status follows whatever changed while another screen was on
 * top. A successful result for code 100 is passed back to the caller as RESULT_OK.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.wedegit.DefaultItemDecoration

import kotlinx.android.synthetic.main.activity_quotes_setting.*
import kotlinx.android.synthetic.main.item_list_quotes_setting.view.*

import org.json.JSONObject

class QuotesSettingActivity : BaseListActivity<Any>() {
    var json: JSONObject? = null
    var data: String? = null
    var isChange: Boolean = false

    override fun loadData() {
        loadMarketNames()
    }

    override fun afterCreateView() {
        super.afterCreateView()
        recycler_view.addItemDecoration(DefaultItemDecoration(this))
    }

    private fun loadMarketNames() {
        // Market names go into mList as plain strings, and bindDataToView casts them back to
        // String.
        mList.addAll(SymbolManager.getInstance().marketNames)
        setListAdapter()
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        // View type 0 inflates the shared header layout; every other type gets a market row.
        return if (viewType == 0) {
            layoutInflater.inflate(R.layout.item_list_common_header, parent, false)
        } else {
            layoutInflater.inflate(R.layout.item_list_quotes_setting, parent, false)
        }
    }

    /**
     * Returns true when no symbol of the market has isShow() == 1. This also holds when the market
     * has no symbols at all, so an empty market reads as hidden. Each call runs one SQLManager
     * query.
     */
    private fun isAllHide(marketName: String): Boolean {
        var isAllHide = true
        SQLManager.INSTANCE().searchSymbolsByMarket(marketName).forEach {
            if (it.isShow() == 1) {
                isAllHide = false
            }
        }
        return isAllHide
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // Only type 1 rows are filled; header rows keep their layout as inflated.
        if (holder?.itemViewType == 1) {
            holder.itemView.tv_name.text = (mList[position] as String).toUpperCase()
            if (isAllHide(mList[position] as String)) {
                holder.itemView.tv_status.text = getString(R.string.not_show)
            } else {
                holder.itemView.tv_status.text = getString(R.string.show)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An empty list has no rows to refresh, so the redraw is skipped until loadData has filled
        // it.
        if (!mList.isEmpty()) {
            notifyDataSetChanged()
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the rows and the activity result
        // unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            isChange = true
            notifyDataSetChanged()
            if (isChange) {
                // isChange was set just above, so this branch runs on every successful result for
                // code 100.
                setResult(Activity.RESULT_OK, Intent(this, MainActivity::class.java))
            }
        }
    }

    /**
     * The passed layout id is ignored, and this layout, which supplies recycler_view, is always
     * used.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_quotes_setting)
    }
}
