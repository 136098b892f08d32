/*
 * Shows a list of strings in a RecyclerView through NewDialogAdapter, giving the adapter the
 * constructor's position. Each item tap is forwarded to listener.clickItem with the full list and
 * the tapped index.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.new_version.adapter.NewDialogAdapter

internal class ListDialogBindView(var list :ArrayList<String>,var position:Int,var context:Context,var listener: NewDialogUtils.DialogOnclickListener) :
    OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        var newDialogAdapter = NewDialogAdapter(list, position)
        var recyclerView = holder?.getView<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = newDialogAdapter
        // Binds the adapter to the RecyclerView through BaseQuickAdapter after it has been set as
        // the view's adapter.
        newDialogAdapter.bindToRecyclerView(recyclerView)
        recyclerView?.setHasFixedSize(true)
        newDialogAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            // This `position` shadows the constructor's one, so the listener gets the tapped
            // index. For example, tapping the third row passes 2 whatever index the adapter was
            // given.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                listener.clickItem(list,position)
            }
        })
    }

}
