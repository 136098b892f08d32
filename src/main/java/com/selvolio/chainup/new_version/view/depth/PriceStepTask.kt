/*
 * Steps the trade view's price by one price unit from the sub and add buttons, and repeats the
 * step on a background loop while a button is held. Each touch listener sets TradeView's
 * long-click flags before it starts the loop and clears them on ACTION_UP or ACTION_CANCEL. The
 * loop runs only while isPriceLongClick stays true. PriceStepper does the arithmetic on
 * tradeView.inputPrice and writes the price field.
 */
package com.selvolio.chainup.new_version.view.depth

import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils
import java.math.BigDecimal
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.selvolio.chainup.manager.LoginManager
import org.jetbrains.anko.doAsync

/**
 * Sleeps delayTime before every step, so the first repeat comes one delay after the press. The
 * unit string is fixed when the task is built and is not re-read from priceScale.
 */
internal class PriceStepTask(val stepper: PriceStepper, val unit: String): (AnkoAsyncContext<TradeView>) -> Unit{
    override fun invoke(ctx: AnkoAsyncContext<TradeView>) {
        while (stepper.tradeView.isPriceLongClick) {
            Thread.sleep(stepper.tradeView.delayTime)
            if (stepper.tradeView.isStartPriceSubClick) {
                // Runs on the worker thread. A price that is not above zero or does not parse,
                // such as an empty field, becomes an empty string.
                stepper.tradeView.inputPrice = (try {
                    if (BigDecimal(stepper.tradeView.inputPrice).toFloat() > 0) {
                        BigDecimalUtils.sub(stepper.tradeView.inputPrice, unit).toPlainString()
                    } else {
                        ""
                    }
                } catch (e: NumberFormatException) {
                    ""
                }).toString()
                // Views may only be touched on the main thread, so both views are updated through
                // uiThread.
                ctx.uiThread {
                    stepper.tradeView.findViewById<EditText>(R.id.et_price)?.setText(BigDecimalUtils.subZeroAndDot(stepper.tradeView.inputPrice))
                    stepper.tradeView.findViewById<TextView>(R.id.tv_convert_price)?.text = RateManager.getCNYByCoinMap(stepper.tradeView.coinMapBean, stepper.tradeView.inputPrice)
                }
            }
        }
    }
}

/**
 * Moves the trade view's price by one step, the smallest price unit of the pair (0.01 at price
 * scale 2), for the price sub and add buttons.
 */
internal class PriceStepper(val tradeView: TradeView) {
    /**
     * Recomputed on each read from priceScale: scale 2 gives 0.01 and scale 0 gives 1.
     */
    val unit: String get() = BigDecimal.ONE.movePointLeft(tradeView.priceScale).toPlainString()

    /**
     * Up from an empty price starts at 0, so the first step gives unit. Down parses the price
     * first, so an empty or non-numeric value throws NumberFormatException and clears the field.
     */
    fun step(up: Boolean) {
        val price = tradeView.inputPrice
        tradeView.inputPrice = try {
            when {
                up -> BigDecimalUtils.add(if (price.isEmpty()) "0" else price, unit).toPlainString()
                BigDecimal(price).toFloat() > 0 -> BigDecimalUtils.sub(price, unit).toPlainString()
                else -> ""
            }
        } catch (e: NumberFormatException) {
            // A parse failure on the way up restarts the price at one unit, for example 0.01 at
            // scale 2.
            if (up) unit else ""
        }
        tradeView.findViewById<EditText>(R.id.et_price)?.setText(BigDecimalUtils.subZeroAndDot(tradeView.inputPrice))
    }
}

/**
 * Price sub button: one step down on touch, then PriceStepTask repeats it while the button is held.
 */
internal class SubTouchListener(private val tradeView: TradeView, private val context: Context) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!LoginManager.checkLogin(context, true)) return true
                val stepper = PriceStepper(tradeView)
                stepper.step(false)
                // The flags are set before doAsync so the loop sees them true on its first check
                // and does not exit at once.
                tradeView.isStartPriceSubClick = true
                tradeView.isPriceLongClick = true
                tradeView.doAsync(PriceStepTask(stepper, stepper.unit))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tradeView.isPriceLongClick = false
                tradeView.isStartPriceSubClick = false
            }
        }
        // Consuming the down event makes Android deliver the later ACTION_UP or ACTION_CANCEL
        // here, which clears the flags and ends the loop.
        return true
    }
}

/**
 * Price add button: one step up on touch, repeated while the button is held.
 */
internal class AddTouchListener(private val tradeView: TradeView, private val context: Context) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!LoginManager.checkLogin(context, true)) return true
                val stepper = PriceStepper(tradeView)
                stepper.step(true)
                tradeView.isStartPricePlusClick = true
                tradeView.isPriceLongClick = true
                tradeView.doAsync {
                    while (tradeView.isPriceLongClick) {
                        Thread.sleep(tradeView.delayTime)
                        // Only the sleep and the flag checks run off the main thread. Each step,
                        // including its read and write of inputPrice, runs in uiThread.
                        if (tradeView.isStartPricePlusClick) uiThread { stepper.step(true) }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tradeView.isPriceLongClick = false
                tradeView.isStartPricePlusClick = false
            }
        }
        return true
    }
}

/**
 * Taps on the price and volume fields: while logged out the fields take no focus, and a tap asks
 * for login.
 */
internal class PriceClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        LoginManager.checkLogin(context, true)
    }
}

/**
 * Like PriceClickListener, this ignores the result of checkLogin.
 */
internal class VolumeClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        LoginManager.checkLogin(context, true)
    }
}
