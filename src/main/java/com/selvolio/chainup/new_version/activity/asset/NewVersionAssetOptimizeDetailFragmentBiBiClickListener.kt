/*
 * Handles the option picked in the bottom list dialog opened for a spot ("bibi") fund row. It
 * matches the picked label against localized action strings, then opens the deposit, withdraw or
 * transfer screen, or switches the app to trading. When the coin, market or account settings rule
 * an action out, it shows a snackbar instead. It reads the row through
 * listener.fragment.listFund[position], so that list must not change between opening the dialog
 * and picking an option. In every case except the missing-market one, it dismisses the fragment's
 * tDialog at the end.
 */
package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.new_version.activity.RechargeActivity
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.ui.newi.main1.NewMainActivity

import org.greenrobot.eventbus.EventBus

/**
 * position is the listFund index that was captured when the row was tapped; it is passed in by the
 * item click listener.
 */
class NewVersionAssetOptimizeDetailFragmentBiBiClickListener(
    private val listener: NewVersionAssetOptimizeDetailFragmentBiBiItemClickListener,
    private val position: Int
) : NewDialogUtils.DialogOnclickListener {
    /**
     * Dispatch compares the text of data[item] and ignores the index, so the order of the labels
     * in bibiDialogList does not matter here.
     */
    override fun clickItem(data: java.util.ArrayList<String>, item: Int) {
        // Read once up front, but only the withdraw branch uses it.
        val userInfoData = LoginManager.getInstance().userInfoData
        listener.fragment.apply {
            when (data[item]) {
                getString(R.string.assets_action_chargeCoin) -> {
                    // Deposit opens only when depositOpen is exactly 1; any other value gives the
                    // warning.
                    if ((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.depositOpen == 1) {
                        RechargeActivity.enter2(context!!, (listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName)
                    } else {
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.warn_no_support_recharge), false
                        )
                    }
                }
                getString(R.string.assets_action_withdraw) -> {
                    if ((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.withdrawOpen == 1) {
                        // Withdraw needs at least one second factor set to 1: for example,
                        // googleStatus 0 and isOpenMobileCheck 1 goes on to the withdraw screen,
                        // while 0 and 0 shows the bind warning.
                        if (userInfoData.googleStatus != 1 && userInfoData.isOpenMobileCheck != 1) {
                            DisplayUtil.showSnackBar(
                                activity?.window?.decorView,
                                getString(R.string.otcsafealert_action_bindphoneorgoogle), false
                            )
                        } else {
                            NewVersionWithdrawActivity.enter2(
                                context!!,
                                (listFund[position] as AccountFundCoinMapBean).fundCoinMapBean
                            )
                        }
                    } else {
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.warn_no_support_withdraw), false
                        )
                    }
                }
                getString(R.string.assets_action_transfer) -> {
                    // OTC is checked first, so when OTC is open the contract branch is never
                    // reached, even if contracts are also open. An unknown coin (null) or otcOpen
                    // other than 1 shows the warning.
                    if (PublicInfoManager.isOTCOpen()) {
                        val coinBean =
                            DataManager.getCoinByName((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName)
                        if (coinBean == null || coinBean.otcOpen != 1) {
                            DisplayUtil.showSnackBar(
                                activity?.window?.decorView,
                                getString(R.string.otc_not_open_transfer), false
                            )
                        } else {
                            NewVersionTransferActivity.enter2(
                                context!!,
                                "transfer_bibi",
                                (listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName
                            )
                        }
                    } else if (PublicInfoManager.isContractOpen()) {
                        // When OTC is closed but contracts are open, the transfer screen opens in
                        // contract mode with the fixed coin "BTC", not with the row's coin.
                        NewVersionTransferActivity.enter2(
                            context!!,
                            "transfer_contract",
                            "BTC"
                        )
                    } else {
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.otc_not_open_transfer), false
                        )
                    }
                }
                getString(R.string.assets_action_transaction) -> {
                    val existMarket =
                        DataManager.isExistMarket((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName)
                    // isExistMarket returns a market symbol for the coin; an empty result means
                    // the coin has no market to trade.
                    if (existMarket.isEmpty()) {
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.warn_no_support_trade), false
                        )
                        // the dialog stays open in this case
                        return
                    } else {
                        // The event goes out before the symbol is saved. The symbol is then read
                        // back from SymbolManager, so cvcBean matches what was just stored.
                        EventBus.getDefault().post(TradingBean(1001, "TradingBean"))
                        SymbolManager.getInstance().saveTradeSymbol(existMarket, 0)
                        val symbol = SymbolManager.getInstance().tradeSymbol
                        val cvcBean = DataManager.getCoinMapBySymbol(symbol)
                        // postValue delivers on the main thread later, so observers of these
                        // LiveData see the tab, trans type and coin only after this method
                        // returns.
                        NewMainActivity.liveData4Position.postValue(2)
                        CVCTradeFragment.liveData4TransType.postValue(0)
                        CVCTradeFragment.liveData4CoinMapBean.postValue(cvcBean)
                        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
                            // The empty string is posted only when OTC and contracts are both
                            // enabled; the same rule appears in the other dialog handlers.
                            NewVersionMyAssetActivity.liveContractAssetBeanList.postValue("")
                        }
                    }
                }
            }
            // Safe call, because tDialog may be null.
            tDialog?.dismiss()

        }
    }
}
