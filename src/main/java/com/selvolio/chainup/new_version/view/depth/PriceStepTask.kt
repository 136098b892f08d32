package com.selvolio.chainup.new_version.view.depth

import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils
import java.math.BigDecimal
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Repeats a price decrement while the price button is held, sleeping delayTime between steps on a
 * background thread.
 */
internal class PriceStepTask(val stepper: PriceStepper, val unit: String): (AnkoAsyncContext<TradeView>) -> Unit{
    override fun invoke(ctx: AnkoAsyncContext<TradeView>) {
        // The loop exits only when isPriceLongClick is cleared; isStartPriceSubClick decides
        // whether each tick changes the price.
        while (stepper.tradeView.isPriceLongClick) {
            Thread.sleep(stepper.tradeView.delayTime)
            if (stepper.tradeView.isStartPriceSubClick) {
                stepper.tradeView.inputPrice = (try {
                    // Only a positive price is reduced, so 0.5 with unit 0.1 becomes 0.4. Zero,
                    // negative or unparsable input clears the price to "".
                    if (BigDecimal(stepper.tradeView.inputPrice).toFloat() > 0) {
                        BigDecimalUtils.sub(stepper.tradeView.inputPrice, unit).toPlainString()
                    } else {
                        ""
                    }
                } catch (e: NumberFormatException) {
                    ""
                }).toString()
                // Views may only be touched on the UI thread, so the text update is posted there.
                ctx.uiThread {
                    stepper.tradeView.findViewById<EditText>(R.id.et_price)?.setText(BigDecimalUtils.subZeroAndDot(stepper.tradeView.inputPrice))
                    stepper.tradeView.findViewById<TextView>(R.id.tv_convert_price)?.text = RateManager.getCNYByCoinMap(stepper.tradeView.coinMapBean, stepper.tradeView.inputPrice)
                }
            }
        }
    }
}
