/*
 * Reacts to a change of order side (0 for buy, anything else for sell) by resetting the trade form
 * for that side. onChanged first redoes the price-type layout the way PriceTypeClickListener does.
 * It then stores the new side on tradeView, clears the radio selection and the volume text, and
 * sets the order button text, volume hint, unit label and radio styles for that side. The order
 * button colour comes from a second observer on PublicInfoManager.liveData4Color. Only the latest
 * such observer is kept in colorObserver, and the attach listener unregisters it while the view is
 * off the window and registers it again on attach.
 */
package com.selvolio.chainup.new_version.view.depth

import android.arch.lifecycle.Observer
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.view.CommonlyUsedButton

internal class TransactionTypeObserver(private val tradeView: TradeView, private val context: Context) : Observer<Int> {
    /**
     * The colour observer currently installed. It is null until the first onChanged call, so
     * attach and detach do nothing before then.
     */
    private var colorObserver: Observer<Int>? = null

    init {
        // observeForever is not tied to a lifecycle. Without this listener the colour observer,
        // and the tradeView it captures, would stay registered after the view leaves the window.
        tradeView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                colorObserver?.let { PublicInfoManager.liveData4Color.observeForever(it) }
            }

            override fun onViewDetachedFromWindow(v: View?) {
                colorObserver?.let { PublicInfoManager.liveData4Color.removeObserver(it) }
            }
        })
    }

    private fun observeColor(observer: Observer<Int>) {
        // The old observer must be removed before the field is replaced, because after that it
        // could no longer be reached to unregister. observeForever also delivers the current
        // colour at once if the LiveData already holds a value.
        colorObserver?.let { PublicInfoManager.liveData4Color.removeObserver(it) }
        colorObserver = observer
        PublicInfoManager.liveData4Color.observeForever(observer)
    }

    override fun onChanged(transactionType: Int?) {
        if (tradeView.priceType == 0) {
            tradeView.findViewById<SuperTextView>(R.id.v_market_trade_tip)?.visibility = View.GONE
            tradeView.findViewById<LinearLayout>(R.id.ll_price)?.visibility = View.VISIBLE
            // 限价显示折合价格
            tradeView.findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.VISIBLE
            // 限价显示际交易
            tradeView.findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.VISIBLE
            tradeView.findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
            // tradeView.transactionType still holds the previous side here, because it is assigned
            // only below. The hint is set again for the new side after that.
            if (tradeView.transactionType == 0) {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_tip_buyVolume)
            } else {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.common_text_sellVolume)
            }
        } else {
            tradeView.findViewById<SuperTextView>(R.id.v_market_trade_tip)?.visibility = View.VISIBLE
            tradeView.findViewById<LinearLayout>(R.id.ll_price)?.visibility = View.GONE
            // 市价不显示折合价格
            tradeView.findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.INVISIBLE
            // 市价不显示际交易
            tradeView.findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.INVISIBLE
            tradeView.findViewById<TextView>(R.id.tv_transaction_money)?.text = "--"
            if (tradeView.transactionType == 0) {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_text_tradeSum)
            } else {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.common_text_sellVolume)
            }
        }
        // A null value throws NullPointerException here through !!.
        tradeView.transactionType = transactionType!!
        // Switching sides drops the selected radio option and the typed volume.
        tradeView.findViewById<RadioGroup>(R.id.rg_trade)?.clearCheck()
        tradeView.findViewById<EditText>(R.id.et_volume)?.text?.clear()
        if (transactionType == 0) { //买入
            tradeView.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.setTextContent(context.getString(R.string.contract_action_buy))
            // Each side change replaces the previous colour observer, so only one stays registered.
            observeColor(object : Observer<Int> {
                override fun onChanged(colorType: Int?) {
                    tradeView.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.setNormalBgColor(ColorUtil.getMainColorType())
                }
            })
            // Buying at limit price shows coinName, and buying at market price shows marketName.
            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = if (tradeView.priceType == 0) tradeView.coinName else tradeView.marketName
            if (tradeView.priceType == 0) {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_tip_buyVolume)
            } else {
                tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_text_tradeSum)
            }
            val rgTrade = tradeView.findViewById<RadioGroup>(R.id.rg_trade)
            // Only even indexes 0, 2, 4 and so on are restyled, and each of those children must be
            // a RadioButton for the cast. Odd indexes are left untouched.
            for (i in 0 until (rgTrade.childCount) step 2) {
                (tradeView.findViewById<RadioGroup>(R.id.rg_trade)?.getChildAt(i) as RadioButton).apply {
                    setTextColor(ColorUtil.getCheck4ColorStateList())
                    background = ColorUtil.getCheck4StateListDrawable()
                }
            }

        } else { //卖出
            tradeView.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.setTextContent(context.getString(R.string.contract_action_sell))
            observeColor(object : Observer<Int> {
                override fun onChanged(colorType: Int?) {
                    tradeView.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)?.setNormalBgColor(ColorUtil.getMainColorType(false))
                }
            })
            // Selling shows coinName and the sell-volume hint whatever the price type.
            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = tradeView.coinName
            tradeView.findViewById<EditText>(R.id.et_volume)?.hint = (context.getString(R.string.common_text_sellVolume))
            val rgTrade = tradeView.findViewById<RadioGroup>(R.id.rg_trade)
            for (i in 0 until (rgTrade.childCount) step 2) {
                (tradeView.findViewById<RadioGroup>(R.id.rg_trade)?.getChildAt(i) as RadioButton).apply {
                    // The false arguments select the sell variants of the colours used on the buy
                    // side.
                    setTextColor(ColorUtil.getCheck4ColorStateList(false))
                    background = ColorUtil.getCheck4StateListDrawable(false)
                }
            }
        }
    }
}
