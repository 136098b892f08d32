/*
 * Shows a tabbed screen of transfer pages, one per coin that the locally stored coin list marks as
 * open for the chosen mode: OTC, or deposit when isBibao is set. onCreate reads the symbol,
 * deposit balances, type string and mode flag from the intent. initView then builds the tab titles
 * and fragments and selects the tab matching the symbol, and setOnclick wires the back and history
 * buttons. The symbol field follows the selected tab and is what the history buttons pass to
 * CashFlowActivity. The two companion newIntent overloads fill every extra that onCreate reads,
 * one for each mode.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import kotlinx.android.synthetic.main.activity_tranfer.*

class OTCTransferActivity : NewBaseActivity() {

    var fragments = ArrayList<Fragment>(5)
    var tabTitles = arrayListOf<String>()
    var symbol = ""
    // Per-coin balances, read by tab position in deposit mode; empty when launched through the OTC
    // overload.
    var depositList = arrayListOf<DepositAssetBean.DepositCoinMap>()
    var totalBalance: String = ""
    var exchangeNormal = ""
    // Type string forwarded unchanged to every fragment; it is "bibi" in deposit mode and
    // caller-chosen in OTC mode.
    var isOTC = ""
    var isBibao = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tranfer)
        if (intent != null) {
            symbol = intent.getStringExtra(TRANSFER)
            depositList = intent.getParcelableArrayListExtra(TOTALBALANCE)
            isOTC = intent.getStringExtra(ISTRANSFER)
            isBibao = intent.getBooleanExtra(ISTRANSFERFORBIBAO, false)
        }
        context = this
        initView()
        setOnclick()
    }

    fun setOnclick() {
        ib_back.setOnClickListener { finish() }
        // Both history controls open CashFlowActivity with the current symbol, tagged
        // "deposit_transfer" in deposit mode and "otc_transfer" otherwise.
        iv_right2nd.setOnClickListener {
            if (isBibao) {
                CashFlowActivity.newIntent(this, "deposit_transfer", symbol)
            } else {
                CashFlowActivity.newIntent(this, "otc_transfer", symbol)
            }
        }
        tv_righttext.setOnClickListener {
            if (isBibao) {
                CashFlowActivity.newIntent(this, "deposit_transfer", symbol)
            } else {
                CashFlowActivity.newIntent(this, "otc_transfer", symbol)
            }
        }

    }

    private fun initView() {

        var arr = DataManager.getCoinsFromDB()
        // Sorting by sort before filtering makes tab order follow that field in ascending order.
        arr.sortBy {
            it.sort
        }
        for (i in arr.indices) {
            // depositOpen is compared as the string "1", while otcOpen is compared as the integer
            // 1.
            if (isBibao) {
                if (arr[i].depositOpen == "1")
                    tabTitles.add(arr[i].name)
            } else {
                if (arr[i].otcOpen == 1)
                    tabTitles.add(arr[i].name)
            }

        }
        for (i in tabTitles.indices) {
            if (isBibao)
                fragments.add(
                    OTCTransferFragment.newInstance(
                        tabTitles[i],
                        i, isOTC, isBibao, BigDecimalUtils.showSNormal(depositList[i].totalBalance.toDouble()).toString(), BigDecimalUtils.showSNormal(depositList[i].exchangeNormal.toDouble()).toString()
                    )
                )
            else
                fragments.add(
                    OTCTransferFragment.newInstance(
                        tabTitles[i],
                        i, isOTC, isBibao, "", ""
                    )
                )
        }
        tl_symbols.tabMode = TabLayout.MODE_FIXED
        tl_symbols.tabGravity = TabLayout.GRAVITY_FILL


        // The adapter receives a copy of the titles and the same fragment list, so page i shows
        // fragments[i] under tabTitles[i].
        val marketPageAdapter =
            MarketPageAdapter(
                supportFragmentManager,
                tabTitles.toMutableList(),
                fragments
            )
        vp_transfer.adapter = marketPageAdapter

        vp_transfer.currentItem = 0
        vp_transfer.offscreenPageLimit = 0
        tl_symbols.setupWithViewPager(vp_transfer)
        // Selects the tab whose title equals symbol, e.g. symbol "ETH" with titles [BTC, ETH]
        // selects page 1; with duplicate titles the last match wins.
        for (i in tabTitles.indices) {
            if (symbol == tabTitles[i]) {
                vp_transfer.currentItem = i
            }
        }
        // When no tab matches, symbol falls back to the first title, or to "" with no tabs, while
        // the pager stays on page 0, so the history buttons use a coin that is shown.
        if (symbol !in tabTitles) {
            symbol = tabTitles.firstOrNull() ?: ""
        }
        vp_transfer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps symbol in step with the visible tab; a position past the end of tabTitles
            // gives "".
            override fun onPageSelected(position: Int) {
                curPosition = position
                symbol = if (tabTitles == null || curPosition >= tabTitles!!.size) {
                    ""
                } else {
                    tabTitles!![curPosition] as String
                }
            }
        })
    }

    // Written only by onPageSelected, so it stays 0 until the user changes pages.
    var curPosition = 0

    companion object {
        /**
         * OTC-mode launcher: sends an empty balance list and isBibao false, so initView passes
         * empty balance strings to every fragment.
         */
        fun newIntent(context: Context, symbol: String, type: String) {
            val intent = Intent(context, OTCTransferActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList(TOTALBALANCE, arrayListOf())
            bundle.putString(TRANSFER, symbol)
            bundle.putString(ISTRANSFER, type)
            bundle.putBoolean(ISTRANSFERFORBIBAO, false)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Deposit-mode launcher: initView indexes bean by tab position, so entry i supplies the
         * balances for the i-th deposit-open coin after sorting.
         */
        fun newIntent(context: Context, symbol: String, bean: ArrayList<DepositAssetBean.DepositCoinMap>) {
            val intent = Intent(context, OTCTransferActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList(TOTALBALANCE, bean)
            bundle.putString(TRANSFER, symbol)
            bundle.putString(ISTRANSFER, "bibi")
            bundle.putBoolean(ISTRANSFERFORBIBAO, true)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
