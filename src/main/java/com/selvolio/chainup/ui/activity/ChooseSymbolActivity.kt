/*
 * Lists symbols by name and hands the tapped one back to the caller as the "symbol" extra with
 * RESULT_OK, then finishes. loadData only turns off pull-to-refresh and fetches nothing, so the
 * rows are whatever mList holds.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.SymbolData
import com.selvolio.chainup.wedegit.NarrowItemDecoration

import java.util.ArrayList

/**
 *
 * Description: 选择币种
 *
 */
class ChooseSymbolActivity : BaseListActivity<SymbolData.Symbol>() {
    companion object {
        val CODE_CHOOSE_SYMBOL = 1000
    }

    override fun setContentView(layoutResId: Int) {
        // The given id is ignored in favour of this screen's layout, which must hold the recycler
        // view used in afterCreateView.
        super.setContentView(R.layout.activity_choose_symbol)
    }

    var symbols: List<SymbolData.Symbol> = ArrayList()
    var tabViewList: List<View> = ArrayList()


    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_choose_symbol))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(NarrowItemDecoration(this))
    }

    override fun loadData() {
        enableRefresh(false)
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_choose_symbol, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // Each step is null-safe, so a missing holder, item view or name view leaves the row
        // unchanged instead of throwing.
        holder?.let {
            it.itemView?.let {
                it.findViewById<TextView>(R.id.tv_name)?.let {
                    it.text = mList[position].name
                }
            }
        }

    }


    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent()
        // Passing the Symbol object itself requires it to be Serializable or Parcelable.
        intent.putExtra("symbol", mList[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
