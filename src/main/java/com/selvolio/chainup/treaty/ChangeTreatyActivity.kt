/*
 * Lists all contracts held by ContractPublicInfoManager in a RecyclerView. Tapping a cell
 * highlights it, passes that contract's id to currentContractId and closes the screen. Each
 * adapter item is a list of ContractBean shown as one LinearLayout row of SuperTextView cells, and
 * the cell's view id selects the index within that list. The click handler keeps the row it last
 * touched in a local variable, so a later tap can clear that row's highlight before setting the
 * new one.
 */
package com.selvolio.chainup.treaty

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.treaty.adapter.ChooseContractAdapter
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_change_treaty.*
import java.util.ArrayList

class ChangeTreatyActivity : NewBaseActivity() {

    companion object {
        val CONTRACT ="contractId"
        /**
         * Stores contractId under the CONTRACT key, using 0 when the caller gives none.
         */
        fun enter2(context: Context, contractId: Int = 0){
            var intent = Intent(context,ChangeTreatyActivity::class.java)
            intent.putExtra(CONTRACT,contractId)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_treaty)
        setContext(this)
        initViews()
        iv_close.setOnClickListener {
            finish()
        }
    }

    fun initViews() {
        Log.d(TAG,ContractPublicInfoManager.allContractList.size.toString() + "lllll")
         // The map's values are copied into a new list here, so the adapter holds a snapshot. Each
         // value must be a list of ContractBean for the casts in the click handler.
         var contractAdapter =  ChooseContractAdapter(ArrayList(ContractPublicInfoManager.allContractList.values))
        var layoutManager = LinearLayoutManager(context)
        rv_contract.layoutManager = layoutManager
        contractAdapter.bindToRecyclerView(rv_contract)
        // The empty layout is shown when the copied list has no rows.
        contractAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_contract.adapter = contractAdapter
        // Colours come from the application context. main_color marks the chosen cell and
        // transparent clears the others.
        var blue = ContextCompat.getColor(ChainUpApp.appContext, R.color.main_color)
        var  transparent = ContextCompat.getColor(ChainUpApp.appContext, R.color.transparent)
        // Row whose selection highlight was set last
        var selectedRow = LinearLayout(context)
        // The position argument is the tapped row's index in adapter.data, and view is the tapped
        // cell.
        contractAdapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The id stays 0 if the cell's id matches none of the three cases below, and that
                // 0 is then passed on.
                var contractId = 0
                if(selectedRow != view){
                    // The first selectedRow is an empty layout, so this range is empty and nothing is
                    // cleared on the first click. Every child of a row must be a SuperTextView for
                    // this cast.
                    for (index in 0..(selectedRow.childCount-1)) {
                        ( selectedRow.getChildAt(index) as SuperTextView).setSolid(transparent)
                    }
                }
                // The row is stored before the highlight changes, so the next tap can clear it.
                selectedRow = (view.parent) as LinearLayout
                Log.d(TAG,"===position:$position==")
                // Every cell in the tapped row is cleared first, then only the tapped cell gets
                // the blue fill.
                for (index in 0 until ( view.parent as LinearLayout).childCount) {
                    ( (view.parent as LinearLayout).getChildAt(index) as  SuperTextView).setSolid(transparent)
                }
                (view as SuperTextView).setSolid(blue)
                // tv_1st maps to index 0, tv_2nd to 1 and tv_3rd to 2. The row's list must hold
                // that many entries, and !! throws if the chosen id is null.
                when (view?.id) {
                    R.id.tv_1st -> {
                        contractId = (adapter.data[position] as  ArrayList<ContractBean>)[0].id!!
                    }
                    R.id.tv_2nd -> {
                        contractId = (adapter.data[position] as  ArrayList<ContractBean>)[1].id!!
                    }
                    R.id.tv_3rd -> {
                        contractId = (adapter.data[position] as  ArrayList<ContractBean>)[2].id!!
                    }
                }
                // The chosen id goes to the manager before the screen closes, so the change is
                // applied after this screen ends.
                ContractPublicInfoManager.currentContractId(contractId, true)
                finish()
            }
        })


    }
}
