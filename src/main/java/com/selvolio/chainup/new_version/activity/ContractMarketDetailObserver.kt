/*
 * Watches the selected ContractBean and, when its symbol changes, moves the activity's socket
 * traffic from the old contract to the new one. It sends ticker and kline-history messages through
 * activity.sendMsg and stores the new contract. It then posts ContractMarketDetailRefresh to
 * redraw the header on the UI thread.
 */
package com.selvolio.chainup.new_version.activity

import android.arch.lifecycle.Observer
import android.util.Log
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.util.WsLinkUtils

internal class ContractMarketDetailObserver(val activity: ContractMarketDetailActivity) : Observer<ContractBean> {
    override fun onChanged(bean: ContractBean?) {
        Log.d(activity.getTAG(), "=====Previous:${activity.currentContract?.symbol},Now:${bean?.symbol}=======")
        // Equal symbols change nothing, including both being null, so repeat emissions of the same
        // contract send no messages.
        if ((activity.currentContract?.symbol == bean?.symbol).not()) {
            activity.depthSymbol = activity.currentContract
            // The old symbol's ticker link is built with the flag false, before currentContract is
            // replaced.
            activity.sendMsg(WsLinkUtils.tickerFor24HLink(activity.currentContract?.symbol.toString().toLowerCase(), false))
            activity.sendMsg(WsLinkUtils.tickerFor24HLink(bean?.symbol.toString().toLowerCase()))
            activity.sendMsg(WsLinkUtils.getKLineHistoryLink(bean?.symbol.toString().toLowerCase(), activity.curTime).json)
            activity.currentContract = bean
            activity.depthSymbol = activity.currentContract
            activity.runOnUiThread(ContractMarketDetailRefresh(this))
        }
    }
}
