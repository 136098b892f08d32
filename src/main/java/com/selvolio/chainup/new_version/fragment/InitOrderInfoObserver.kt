/*
 * Handles the order-initialization response for the trade fragment. It first stores the returned
 * price and leverage and shows the available balance. Entrust value, sell cost and buy cost are
 * filled in only when the user's input is complete for the current price type. After that, it may
 * open the order dialog. Errors appear as a snackbar and are logged.
 */
package com.selvolio.chainup.new_version.fragment

import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.bean.InitTakeOrderBean

class InitOrderInfoObserver(
        val fragment: ContractTradeFragment,
        val price: String,
        val volume: String, //张数
        val isShowDialog: Boolean,
        val isBuy: Boolean
) : NetObserver<InitTakeOrderBean>() {

    override fun onHandleSuccess(bean: InitTakeOrderBean?) {
        Log.d(fragment.getTAG(), "=====订单初始化======" + bean)
        // A missing bean or price clears initOrderPrice to an empty string.
        fragment.initOrderPrice = bean?.price ?: ""
        // The level is stored as text and shown with an "X" suffix on the leverage label.
        fragment.currentLevel = bean?.level.toString()
        fragment.view!!.findViewById<TextView>(R.id.tv_lever)?.text = "${fragment.currentLevel}X"


        val canUseBalance = bean?.canUseBalance

        //可用
        val available = Contract2PublicInfoManager.cutDespoitByPrecision(canUseBalance.toString())
        fragment.view!!.findViewById<TextView>(R.id.tv_available_balance)?.text = "${fragment.getString(R.string.withdraw_text_available)} ${available} BTC"

        // priceType 1 is a limit order, which needs both price and volume; other types need only
        // volume. When input is missing, initCostAndBalance(false) runs and the method returns, so
        // the cost labels and dialog are skipped.
        if (fragment.priceType == 1) {
            //限价
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(volume)) {
                fragment.initCostAndBalance(false)
                return
            }
        } else {
            if (TextUtils.isEmpty(volume)) {
                fragment.initCostAndBalance(false)
                return
            }
        }

        //委托价值
        val orderPriceValue = bean?.orderPriceValue
        val entrustValue = Contract2PublicInfoManager.cutDespoitByPrecision(orderPriceValue.toString())
        fragment.view!!.findViewById<TextView>(R.id.tv_entrust_value)?.text = "${fragment.getString(R.string.contract_text_entrustValue)} ${entrustValue} BTC"
        //可卖
        val sellOrderCost = bean?.sellOrderCost
        val sellCost = Contract2PublicInfoManager.cutDespoitByPrecision(sellOrderCost.toString())
        fragment.view!!.findViewById<TextView>(R.id.tv_sell_cost)?.text = "$sellCost BTC"
        //可买
        val buyOrderCost = bean?.buyOrderCost
        val buyCost = Contract2PublicInfoManager.cutDespoitByPrecision(buyOrderCost.toString())
        fragment.view!!.findViewById<TextView>(R.id.tv_buy_cost)?.text = "$buyCost BTC"
        // The dialog opens only after all labels are updated, using the same bean and the side
        // passed to the constructor.
        if (isShowDialog) {
            fragment.orderDialog(bean, isBuy)
        }
    }

    override fun onHandleError(code: Int, msg: String?) {
        // The snackbar is anchored to the activity's decor view, which is null when the fragment
        // is detached.
        DisplayUtil.showSnackBar(fragment.activity?.window?.decorView, msg, false)
        Log.d(fragment.getTAG(), "====getInitOrderInfo:code = ${code},msg = ${msg}====")
    }
}
