/*
 * Shows the logged-in user's contract positions and lets each row open margin adjustment or the
 * leverage picker. The adapter starts empty and is bound to the RecyclerView once the activity
 * exists. getPositions refills it on every onResume and again after a leverage change succeeds.
 * Request and leverage errors appear as a snackbar on the activity's window.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.AdjustLeverUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.AdjustDepositActivity
import com.selvolio.chainup.treaty.adapter.PositionAdapter
import com.selvolio.chainup.treaty.bean.UserPositionBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's contract positions. A row's margin opens AdjustDepositActivity, its lever button the
 * lever choice.
 */
class PositionFragment : Fragment() {

    /**
     * Kept for the fragment's whole life; getPositions replaces its entire data set, so rows are
     * never merged.
     */
    val adapter = PositionAdapter(arrayListOf())

    companion object {
        @JvmStatic
        fun newInstance() = PositionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_position, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val list = view!!.findViewById<RecyclerView>(R.id.rv_position)
        list.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(list)
        adapter.setEmptyView(R.layout.item_new_empty)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            when (view.id) {
                R.id.tv_deposit -> AdjustDepositActivity.enter2(context!!, item)
                // Constructing AdjustLeverUtil is enough to start the flow, because its init
                // fetches the levels and shows the picker. The row's current leverage is passed as
                // text so it can be preselected.
                R.id.btn_adjust_lever -> AdjustLeverUtil(context!!, item.contractId, item.leverageLevel.toString(), object : AdjustLeverUtil.AdjustLeverListener {
                    override fun adjustSuccess(num: String) {
                        // Reloads every position so the row shows the leverage just set.
                        getPositions()
                    }

                    override fun adjustFailed(msg: String) {
                        DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here also picks up margin changes made in AdjustDepositActivity once the user
        // returns.
        getPositions()
    }

    fun getPositions() {
        // When logged out, nothing is requested and the list keeps the rows it already had.
        if (!LoginManager.getInstance().isLogined()) return
        HttpClient.instance.getUserPosition4Contract()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserPositionBean>() {
                    override fun onHandleSuccess(t: UserPositionBean?) {
                        // A body without positions clears the list, which leaves the empty layout
                        // showing.
                        adapter.replaceData(t?.positions ?: arrayListOf())
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // activity is null once the fragment is detached, so the snackbar then
                        // gets a null view.
                        DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                    }
                })
    }
}
