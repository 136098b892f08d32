/*
 * Filter screen for OTC listings where the user picks a pay method, a currency and a region, each
 * through OTCChangePaymentActivity opened with type 0, 1 or 2. Each picker answers in
 * onActivityResult with a display label and a key, stored as field pairs. onResume then calls
 * setdata to redraw the labels from those fields, so a returned choice shows once this screen is
 * back in front. The done button sends only the three keys back to the caller with RESULT_OK.
 * Reset restores the defaults, where the currency falls back to CNY and the other two choices to
 * empty.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_otc_screening.*

/**
 * <p>
 * otc筛选页面
 *
 */
class OTCScreeningActivity : NewBaseActivity() {

    companion object {

        /**
         * Casts context to Activity, so callers must pass an Activity; the result is delivered to
         * that Activity's onActivityResult under OTC_REQUEST_CODE.
         */
        fun newIntent(context: Context) {
            val intent = Intent(context, OTCScreeningActivity::class.java)
            (context as Activity).startActivityForResult(intent,
                    OTC_REQUEST_CODE)
        }
    }

    // Which picker answered last: 0 pay method, 1 currency, 2 region.
    private var chooseItem: Int = 0
    private var payment: String = ""
    // Value returned by the picker as symbol_open and handed back to it each time a picker is
    // opened.
    private var symbolOpen: Int = 0
    private var payCoin: String = ""
    private var numberCode: String = ""
    // Key fields are what the done button returns, while payment, payCoin and numberCode are only
    // the shown labels.
    private var payCoinKey: String = "CNY"
    private var paymentKey: String = ""
    private var numberCodeKey: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_screening)
        payCoin = getString(R.string.otc_CNY)
        onSelectClick()
    }

    override fun onResume() {
        super.onResume()
        setdata()
    }

    /**
     * 点击事件
     */
    fun onSelectClick() {
        activity_otc_screening_reset_btn.setOnClickListener {
            resetData()
        }
        activity_otc_screening_done_btn.setOnClickListener {
            var intent = Intent()
            // The region key goes out under the extra name "isBlockTrade", so the caller must read
            // it under that name.
            intent.putExtra("isBlockTrade", numberCodeKey)
            intent.putExtra("payCoin", payCoinKey)
            intent.putExtra("payment", paymentKey)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        activity_otc_screening_pay_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this@OTCScreeningActivity, 0, symbolOpen)
        }
        activity_otc_screening_currency_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this@OTCScreeningActivity, 1, symbolOpen)
        }
        activity_otc_screening_region_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this@OTCScreeningActivity, 2, symbolOpen)

        }


    }

    /**
     * 恢复默认值
     */
    fun resetData() {
        activity_otc_screening_edittext.setText("")
        activity_otc_screening_pay_type.text = getString(R.string.otc_choose_pay_way)
        activity_otc_screening_currency_type.text = getString(R.string.otc_CNY)
        activity_otc_screening_region_type.text = getString(R.string.otc_choose_contry)
        payment = ""
        payCoin = getString(R.string.otc_CNY)
        numberCode = ""
        payCoinKey = "CNY"
        paymentKey = ""
        numberCodeKey = ""
    }


    fun setdata() {
        // An empty label falls back to a placeholder string; for example, payment "" shows
        // otc_choose_pay_way.
        activity_otc_screening_pay_type.text = if (payment == "") getString(R.string.otc_choose_pay_way) else payment
        activity_otc_screening_currency_type.text = if (payCoin == "") getString(R.string.otc_CNY) else payCoin
        activity_otc_screening_region_type.text = if (numberCode == "") getString(R.string.otc_choose_contry) else numberCode
        // Colour shows whether a choice is set: the screening text colour when chosen, gray when
        // empty. Currency gets no colour change.
        if (!TextUtils.isEmpty(payment)) {
            activity_otc_screening_pay_type.setTextColor(ContextCompat.getColor(this@OTCScreeningActivity, R.color.otc_screening_text))
        } else {
            activity_otc_screening_pay_type.setTextColor(ContextCompat.getColor(this@OTCScreeningActivity, R.color.gray))
        }
        if (!TextUtils.isEmpty(numberCode)) {
            activity_otc_screening_region_type.setTextColor(ContextCompat.getColor(this@OTCScreeningActivity, R.color.otc_screening_text))
        } else {
            activity_otc_screening_region_type.setTextColor(ContextCompat.getColor(this@OTCScreeningActivity, R.color.gray))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 9528 and RESULT_OK are read; all others leave the fields
        // unchanged.
        if (requestCode == 9528 && resultCode == Activity.RESULT_OK) {
            // The !! requires a result intent here; a null data throws.
            chooseItem = data?.getIntExtra("choose_item", 0)!!
            when (chooseItem) {
                0 -> {
                    payment = data?.getStringExtra("choose_payment") ?: ""
                    paymentKey = data?.getStringExtra("choose_payment_key") ?: ""

                    // Picking the "all" entry clears both label and key, so no pay-method filter
                    // is sent and setdata shows the placeholder again.
                    if (payment == getString(R.string.common_action_sendall)) {
                        payment = ""
                        paymentKey = ""
                    }
                }
                1 -> {
                    // Currency has no "all" case; any returned value replaces both label and key,
                    // even with an empty string when the extras are absent.
                    payCoin = data?.getStringExtra("choose_payment") ?: ""
                    payCoinKey = data?.getStringExtra("choose_payment_key") ?: ""

                }
                2 -> {
                    numberCode = data?.getStringExtra("choose_payment") ?: ""
                    numberCodeKey = data?.getStringExtra("choose_payment_key") ?: ""

                    // As for pay method, the "all" entry leaves the region filter empty.
                    if (numberCode == getString(R.string.common_action_sendall)) {
                        numberCode = ""
                        numberCodeKey = ""
                    }
                }
            }
            // Updated whichever picker answered, and passed to the next picker that opens.
            symbolOpen = data!!.getIntExtra("symbol_open", 0)


        }
    }
}
