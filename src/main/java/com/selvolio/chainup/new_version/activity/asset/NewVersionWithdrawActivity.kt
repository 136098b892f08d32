/*
 * Runs the screen for withdrawing one coin. The screen loads a FundCoinInfoBean from the launching
 * intent and shows the balance, fee range, withdrawal limits and the first saved address. Text
 * watchers copy each input field into the activity's string fields, and setConfirmEnable reads
 * those fields to switch the confirm button on or off. The confirm handler checks the fields in a
 * fixed order and hands the result to ConfirmWithdrawActivity. onActivityResult applies a
 * saved-address pick, a coin pick or a QR scan back into the same fields, so getData must run
 * before any code reads bean.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.address.AddressBean
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.new_version.activity.SelectCoinActivity
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.CustomizeEditText
import com.selvolio.chainup.new_version.view.PersonalCenterView
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.ui.activity.ScanningActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * The var fields below are the form's working state: watchers write them as the user types, and
 * setConfirmEnable and the confirm handler read them, so they only match the views while every
 * setText goes through the watched fields.
 */
class NewVersionWithdrawActivity : NewBaseActivity() {

    /**
     * A value of 0 means no saved address is selected; the confirm handler then forwards an empty
     * string instead of an id, and setNewAdr resets it to 0.
     */
    var addressId = 0

    /**
     * True only when the selected saved address has trustType 1; it is forwarded unchanged to
     * ConfirmWithdrawActivity and cleared whenever the form switches to a typed address.
     */
    var addressStatus = false

    /**
     * Must be assigned, by getData or by the coin pick in onActivityResult, before initView reads
     * it; a launch without the WITHDRAW extra leaves it unset and the first read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bean: FundCoinInfoBean


    /**
     * Display precision of the coin from PublicInfoManager, used to build the
     * DecimalDigitsInputFilter that limits the decimal digits typed into the amount and fee
     * fields.
     */
    var coinPrecision = 0

    /**
     * tagType of the coin from DataManager, or 0 when the coin is not found; 0 hides the tag
     * field, and only 2 makes a tag mandatory at confirm.
     */
    var tagBean = 0

    /**
     * Read from et_fee only when confirm is pressed, so edits made after that press are not seen
     * here.
     */
    var fee: String = ""

    /**
     * Set only inside the confirm handler, from the entered value minus the fee, and then
     * forwarded.
     */
    var amount: String = ""

    var symbol: String = ""

    var tokenBase = ""

    /**
     * Holds the address without its tag. A saved address stored as "abc_123" is split on "_", so
     * address becomes "abc" and addressTag becomes "123".
     */
    var address: String = ""

    var addressTag: String = ""

    var addressLabel: String = ""

    /**
     * Selects the rule in setConfirmEnable: true requires address, amount and label, false
     * requires only an amount.
     */
    var newAddress = true

    /**
     * True only when the coin's tagType is 2.
     */
    var isShowTag = true

    /**
     * Set to false when the minimum and maximum fee print the same, which also locks the fee
     * field.
     */
    var eFeeStatus = true

    /**
     * Raw text of the amount field as last seen by its watcher; an empty value keeps the confirm
     * button disabled.
     */
    var amountvalue: String = ""
    var feevalue: String = ""

    companion object {
        /**
         * Extra key under which enter2 stores the coin bean and getData reads it back as a
         * Parcelable.
         */
        const val WITHDRAW = "WITHDRAW"

        /**
         * Puts the bean into the intent under WITHDRAW and starts this screen; the bean must be
         * Parcelable for getParcelableExtra in getData to return it.
         */
        fun enter2(context: Context, bean: FundCoinInfoBean) {
            val intent = Intent()
            intent.setClass(context, NewVersionWithdrawActivity::class.java)
            intent.putExtra(WITHDRAW, bean)
            context.startActivity(intent)
        }
    }


    /**
     * Leaves bean untouched when the extra is missing, so a later read depends on bean having been
     * set elsewhere.
     */
    fun getData() {
        intent?.let {
            val mAdvertiseDetailBean = it.getParcelableExtra<FundCoinInfoBean>(WITHDRAW)

            if (mAdvertiseDetailBean != null) {
                bean = mAdvertiseDetailBean
            }
        }
    }


    /**
     * setContentView runs first so the findViewById calls can find the views, and getData must
     * come before initView because initView reads bean at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version_withdraw)
        getData()
        initView()
        initClickListener()
    }

    /**
     * Fills every view from bean: it shows the first saved address or the empty-address layout,
     * shows the tag field according to the coin's tagType, writes the balance, fee range and
     * limits, and attaches the focus and text listeners. It runs again after a coin pick to reload
     * the form for the new coin.
     */
    fun initView() {
        symbol = bean.coinName
        // Only the first entry of withdrawAddressMap is used as the default address; the user can
        // choose another one through WithdrawAddressActivity.
        if (bean.withdrawAddressMap.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_no_adr_layout)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_have_adr_layout)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_adr_name)?.text = bean.withdrawAddressMap[0].label
            findViewById<TextView>(R.id.tv_add_new_adr)?.visibility = View.VISIBLE
            addressId = bean.withdrawAddressMap[0].id
            addressLabel = bean.withdrawAddressMap[0].label
            // trustType 1 is the only value that counts as true for addressStatus.
            addressStatus = bean.withdrawAddressMap[0].trustType == 1
            // Splitting on "_" yields the address followed by the tag; parts after the second one
            // are ignored, so "abc_1_2" gives address "abc" and tag "1".
            var tag = bean.withdrawAddressMap[0].address.split("_")
            if (tag.size > 1) {
                addressTag = tag[1]
                findViewById<TextView>(R.id.tv_adr_content)?.text = tag[0]
                findViewById<TextView>(R.id.tv_adr_content_tag)?.text = addressTag

                address = tag[0]
            } else {
                address = bean.withdrawAddressMap[0].address
                findViewById<TextView>(R.id.tv_adr_content)?.text =
                    bean.withdrawAddressMap[0].address
            }
            // A saved address is in use, so setConfirmEnable will only require an amount.
            newAddress = false
        } else {
            findViewById<RelativeLayout>(R.id.rl_no_adr_layout)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_add_new_adr)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_have_adr_layout)?.visibility = View.GONE
            address = ""
            addressTag = ""
            addressLabel = ""
            addressStatus = false
            newAddress = true

        }
        // The button starts disabled and is switched on only by setConfirmEnable calls that come
        // from the watchers.
        findViewById<CommonlyUsedButton>(R.id.cubtn_confirm).isEnable(false)
        // When the coin is unknown, tokenBase falls back to "" and tagBean to 0, which hides the
        // tag field.
        val tokens = DataManager.getCoinByName(symbol)
        tokenBase = tokens?.tokenBase ?: ""
        tagBean = tokens?.tagType ?: 0
        if (tagBean == 0) {
            findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility = View.GONE
            findViewById<View>(R.id.view_withdraw_tag_line)?.visibility = View.GONE
        } else {
            findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility = View.VISIBLE
            findViewById<View>(R.id.view_withdraw_tag_line)?.visibility = View.VISIBLE
            // Both tagType 1 and tagType 2 show the field with the same hint; only the confirm
            // check at tagBean == 2 treats the tag as required.
            if (tagBean == 1) {
                findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.hint =
                    getString(R.string.withdraw_tip_tagEmpty)
            } else if (tagBean == 2) {
                findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.hint =
                    getString(R.string.withdraw_tip_tagEmpty)
            }
        }
        findViewById<TextView>(R.id.tv_coin_name)?.text = symbol
        isShowTag = tagBean == 2
        coinPrecision = PublicInfoManager.getInstance().getCoinShowPrecision(symbol)

        findViewById<TextView>(R.id.tv_symbol_name)?.text = bean.coinName
        // The available balance is passed through divForDown at the coin's display precision
        // before the label and coin name are appended.
        findViewById<TextView>(R.id.tv_available_balance)?.let {
            it.text = getString(R.string.withdraw_text_available).plus(
                BigDecimalUtils.divForDown(
                    bean.normalBalance,
                    PublicInfoManager.getInstance().getCoinShowPrecision(bean.coinName)
                )
            ).plus(
                " "
            ).plus(bean.coinName)
        }

        // The fee field starts at defaultFee; refresh and setNewAdr put feeMin there instead.
        findViewById<CustomizeEditText>(R.id.et_fee)?.setText(BigDecimalUtils.showSNormal(bean.defaultFee))
        // Builds a range text such as "min~max" followed by the coin name; the confirm handler
        // shows this same text as its error when the fee is out of range.
        findViewById<TextView>(R.id.tv_fee_section)?.text =
            getString(R.string.fee_section).plus(
                BigDecimalUtils.showSNormal(bean.feeMin).plus(
                    "~"
                ).plus(BigDecimalUtils.showSNormal(bean.feeMax))
            ).plus(
                bean.coinName
            )
        findViewById<TextView>(R.id.tv_poundage_symbol)?.text = bean.coinName
        findViewById<TextView>(R.id.tv_amount)?.text =
            getString(R.string.charge_chargeAlert_contentA).plus(
                BigDecimalUtils.showSNormal(bean.withdrawMin.toString()).toString()
            )
        var withdraw24MaxValue = bean.withdrawMax
        findViewById<TextView>(R.id.tv_amount_day)?.text =
            getString(R.string.charge_chargeAlert_contentB).plus(
                BigDecimalUtils.showSNormal(withdraw24MaxValue.toString()).toString()
            )

        // Initial preview of the received amount, for example "0BTC" for a coin named BTC.
        findViewById<TextView>(R.id.tv_real_amount)?.text = "0".plus(bean.coinName)

        // The minimum withdrawal is formatted into the hint through the string resource's
        // placeholder.
        findViewById<CustomizeEditText>(R.id.et_amount)?.hint =
            java.lang.String.format(
                getString(R.string.withdraw_tip_withdrawMinValueError),
                BigDecimalUtils.showSNormal(bean.withdrawMin.toString()).toString()
            )

        // Assigning the filters array replaces any filters set earlier on the field, so only the
        // decimal-digit limit applies.
        findViewById<CustomizeEditText>(R.id.et_amount)?.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision))

        // The formatted strings are compared, not the numbers. If feeMin and feeMax are both
        // 0.001, the fee cannot vary, so the field is made unfocusable and keeps defaultFee.
        val max = BigDecimalUtils.showDNormal(bean.feeMax)
        val min = BigDecimalUtils.showDNormal(bean.feeMin)
        if (max == min) {
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusableInTouchMode = false
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusable = false
            eFeeStatus = false
        } else {
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusableInTouchMode = true
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusable = true
            findViewById<CustomizeEditText>(R.id.et_fee)?.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision))
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusable = true
            findViewById<CustomizeEditText>(R.id.et_fee)?.isFocusableInTouchMode = true
            // While the field has focus its underline uses main_blue, and it returns to
            // new_edit_line_color when focus leaves; the other inputs repeat this pattern with
            // their own lines.
            findViewById<CustomizeEditText>(R.id.et_fee)?.setOnFocusChangeListener { v, hasFocus ->
                findViewById<View>(R.id.view_fee_line)?.setBackgroundResource(
                    if (hasFocus) R.color.main_blue else R.color.new_edit_line_color
                )
            }
            findViewById<CustomizeEditText>(R.id.et_fee)?.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Keeps the raw fee text in feevalue; the check against the fee range happens only
                // at confirm.
                override fun afterTextChanged(s: Editable?) {
                    feevalue = s.toString()
                    if (!TextUtils.isEmpty(s.toString())) {
                        s.toString().toDoubleOrNull()
                    }

                    if (TextUtils.isEmpty(findViewById<CustomizeEditText>(R.id.et_amount).text.toString())) {

                        return
                    }

                }
            })
        }
        /**
         * 提币数量
         */

        findViewById<CustomizeEditText>(R.id.et_amount)?.isFocusable = true
        findViewById<CustomizeEditText>(R.id.et_amount)?.isFocusableInTouchMode = true
        // The amount field is always editable, whatever the fee setting.
        findViewById<CustomizeEditText>(R.id.et_amount)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<View>(R.id.view_amount_line)?.setBackgroundResource(
                if (hasFocus) R.color.main_blue else R.color.new_edit_line_color
            )
        }

        findViewById<CustomizeEditText>(R.id.et_amount)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {

            }

            // Every keystroke updates amountvalue and re-evaluates the button before the preview
            // is computed, so the button state never waits on the checks below.
            override fun afterTextChanged(s: Editable?) {
                amountvalue = s.toString()
                // The text is normalised for subtraction: empty becomes "0", text starting with
                // "." becomes "0", and a trailing "." is cut, so "12." is read as 12.
                var balance = if (TextUtils.isEmpty(s.toString())) "0" else s.toString()
                setConfirmEnable()
                if (balance.startsWith(".")) balance = "0"
                balance = if (balance.endsWith(".")) {
                    balance.substring(0, balance.length - 1)
                } else {
                    balance
                }

                // The preview subtracts feeMin, not the fee typed in et_fee. For example, 10 with
                // feeMin 0.5 previews 9.5.
                val real =
                    BigDecimalUtils.sub(balance, bean.feeMin.toString()).toString()
                // Emptying the field blanks the preview instead of showing a negative result.
                if (s.toString().isEmpty()) {
                    findViewById<TextView>(R.id.tv_real_amount)?.text = ""
                    return
                }
                // A negative result shows the too-low message in red, for example 0.2 with feeMin
                // 0.5 gives -0.3.
                if (real.toDouble() < 0) {
                    findViewById<TextView>(R.id.tv_real_amount)?.setTextColor(
                        ColorUtil.getColor(
                            R.color.red
                        )
                    )
                    findViewById<TextView>(R.id.tv_real_amount)?.text =
                        getString(R.string.asset_withdraw_too_low)

                } else {
                    // The colour is reset to main_font_color so that red left from an earlier
                    // too-low value does not stay.
                    findViewById<TextView>(R.id.tv_real_amount)?.setTextColor(
                        ColorUtil.getColor(
                            R.color.main_font_color
                        )
                    )
                    findViewById<TextView>(R.id.tv_real_amount)?.text =
                        BigDecimalUtils.showSNormal(real) + bean.coinName

                }

            }
        })
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.isFocusable = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.isFocusableInTouchMode = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<View>(R.id.view_withdraw_adr_line)?.setBackgroundResource(
                if (hasFocus) R.color.main_blue else R.color.new_edit_line_color
            )
        }
        // The address is captured in onTextChanged, so programmatic setText calls also update it:
        // the clearing in setNewAdr and onActivityResult, and a scanned address.
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                address = s.toString()
                setConfirmEnable()
            }
        })

        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.isFocusable = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.isFocusableInTouchMode = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<View>(R.id.view_withdraw_adr_note_line)?.setBackgroundResource(
                if (hasFocus) R.color.main_blue else R.color.new_edit_line_color
            )
        }
        // The label is captured the same way; for a new address an empty label keeps confirm
        // disabled.
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                addressLabel = s.toString()
                setConfirmEnable()
            }
        })

        /***
         * tag地址
         */
        findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.isFocusable = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.isFocusableInTouchMode = true
        findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<View>(R.id.view_withdraw_tag_line)?.setBackgroundResource(
                if (hasFocus) R.color.main_blue else R.color.new_edit_line_color
            )
        }
        // The tag watcher does not call setConfirmEnable because the tag is not part of the button
        // rule; a missing mandatory tag is reported only at confirm.
        findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                addressTag = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })


    }

    /**
     * 刷新页面
     */
    fun refresh() {
        symbol = bean.coinName
        findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.isEnable(false)
        val tokens = DataManager.getCoinByName(symbol)
        tokenBase = tokens?.tokenBase ?: ""
        tagBean = tokens?.tagType ?: 0
        if (tagBean == 0) {
            findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility = View.GONE
            findViewById<View>(R.id.view_withdraw_tag_line)?.visibility = View.GONE
        } else {
            findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility = View.VISIBLE
            findViewById<View>(R.id.view_withdraw_tag_line)?.visibility = View.VISIBLE
            if (tagBean == 1) {
                findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.hint =
                    getString(R.string.withdraw_tip_tagEmpty)
            } else if (tagBean == 2) {
                findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.hint =
                    getString(R.string.withdraw_tip_tagEmpty)
            }
        }
        findViewById<TextView>(R.id.tv_coin_name)?.text = symbol
        isShowTag = tagBean == 2
        coinPrecision = PublicInfoManager.getInstance().getCoinShowPrecision(symbol)

        findViewById<TextView>(R.id.tv_symbol_name)?.text = bean.coinName
        findViewById<TextView>(R.id.tv_available_balance)?.text =
            getString(R.string.withdraw_text_available).plus(
                BigDecimalUtils.showSNormal(
                    bean.normalBalance
                )
            ).plus(
                " "
            ).plus(bean.coinName)
        findViewById<CustomizeEditText>(R.id.et_fee)?.setText(BigDecimalUtils.showSNormal(bean.feeMin))
        findViewById<TextView>(R.id.tv_fee_section)?.text =
            getString(R.string.fee_section).plus(
                BigDecimalUtils.showSNormal(
                    bean.feeMin
                ).plus(
                    "~"
                ).plus(BigDecimalUtils.showSNormal(bean.feeMax))
            ).plus(
                bean.coinName
            )
        findViewById<TextView>(R.id.tv_poundage_symbol)?.text = bean.coinName
        findViewById<TextView>(R.id.tv_amount)?.text =
            getString(R.string.charge_chargeAlert_contentA).plus(
                BigDecimalUtils.showSNormal(
                    bean.withdrawMin.toString()
                ).toString()
            )
        findViewById<TextView>(R.id.tv_amount_day)?.text =
            getString(R.string.charge_chargeAlert_contentB).plus(
                BigDecimalUtils.showSNormal(
                    bean.withdrawMax.toString()
                ).toString()
            )
        findViewById<TextView>(R.id.tv_real_amount)?.text = "0".plus(bean.coinName)
        findViewById<CustomizeEditText>(R.id.et_amount)?.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision))
    }

    /**
     * A typed address needs address, amount and label all non-empty, while a saved address needs
     * only an amount. For example, address "abc" and amount "1" with an empty label keep the
     * button disabled.
     */
    fun setConfirmEnable() {
        if (newAddress) {
            if (address.isNotEmpty() && amountvalue.isNotEmpty() && addressLabel.isNotEmpty()) {
                findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.isEnable(true)
            } else {
                findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.isEnable(false)
            }
        } else {
            if (amountvalue.isNotEmpty()) {
                findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.isEnable(true)
            } else {
                findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.isEnable(false)
            }
        }
    }

    /**
     * 重置地址
     */
    fun setNewAdr() {
        findViewById<TextView>(R.id.tv_add_new_adr)?.visibility = View.GONE
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.setText("")
        findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.setText("")
        findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.setText("")
        findViewById<CustomizeEditText>(R.id.et_amount)?.setText("")
        addressTag = ""
        addressId = 0
        // The fee goes back to feeMin, not to the defaultFee that initView uses.
        findViewById<CustomizeEditText>(R.id.et_fee)?.setText(BigDecimalUtils.showSNormal(bean.feeMin))
        findViewById<RelativeLayout>(R.id.rl_no_adr_layout)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_have_adr_layout)?.visibility = View.GONE
        newAddress = true
        addressStatus = false
    }

    fun initClickListener() {
        // Clicking tv_add_new_adr calls setNewAdr, which clears the form for a typed address.
        findViewById<TextView>(R.id.tv_add_new_adr)?.setOnClickListener { setNewAdr() }


        // The saved-address row and iv_into_withdraw_list both open the address list for the
        // current symbol, and the pick returns through onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_have_adr_layout)?.setOnClickListener {
            WithdrawAddressActivity.enter4Result(this, symbol)
        }

        // Fills the amount with the whole balance. The setText call fires the amount watcher, and
        // the lines below then overwrite its preview with normalBalance minus feeMin computed from
        // the unrounded balance.
        findViewById<Button>(R.id.btn_all_amount)?.setOnClickListener {
            findViewById<CustomizeEditText>(R.id.et_amount)?.setText(
                BigDecimalUtils.divForDown(
                    bean.normalBalance,
                    PublicInfoManager.getInstance().getCoinShowPrecision(bean.coinName)
                ).toPlainString()
            )
            val real = BigDecimalUtils.sub(
                bean.normalBalance, bean.feeMin.toString()
            ).toString()
            if (real.toDouble() < 0) {
                findViewById<TextView>(R.id.tv_real_amount)?.setTextColor(
                    ColorUtil.getColor(
                        R.color.red
                    )
                )
                findViewById<TextView>(R.id.tv_real_amount)?.text =
                    getString(R.string.asset_withdraw_too_low)

            } else {
                findViewById<TextView>(R.id.tv_real_amount)?.setTextColor(
                    ColorUtil.getColor(
                        R.color.main_font_color
                    )
                )
                findViewById<TextView>(R.id.tv_real_amount)?.text =
                    BigDecimalUtils.showSNormal(real) + bean.coinName

            }
        }

        //扫码填入地址
        findViewById<ImageView>(R.id.iv_sweep_the_yard)?.setOnClickListener {
            // The scan runs in ScanningActivity through zxing's IntentIntegrator; its result
            // returns with IntentIntegrator.REQUEST_CODE and is parsed at the end of
            // onActivityResult.
            val integrator = IntentIntegrator(this)
            integrator.setCaptureActivity(ScanningActivity::class.java)
            integrator.setPrompt(getString(R.string.aim_at_qrcode)) //底部的提示文字
            /**
             * 启用声音
             *
             */
            integrator.setBeepEnabled(true)
            /**
             * 扫描识别回传
             *
             */
            integrator.initiateScan()

        }


        findViewById<ImageView>(R.id.iv_into_withdraw_list)?.setOnClickListener {
            WithdrawAddressActivity.enter4Result(this, symbol)
        }
        //选择币种
        findViewById<TextView>(R.id.tv_choose_symbol)?.setOnClickListener {

            // Opens the coin list in "withdraw" mode; the chosen coin returns as the
            // "selected_coin" extra.
            SelectCoinActivity.enter2(this, "withdraw")
        }
        //确定按钮
        findViewById<CommonlyUsedButton>(R.id.cubtn_confirm)?.setListener(object :
            CommonlyUsedButton.OnBottonListener {
            // Runs the checks in a fixed order: a verification method is bound, the amount is
            // numeric, above the minimum and within the balance, a tag is present when required,
            // the fee is present and in range, an address is present and the funds are enough. The
            // first check that fails shows a snackbar and returns, so nothing after it runs.
            override fun bottonOnClick() {
                val userInfoData = LoginManager.getInstance().getUserInfoData()
                // The user must have either Google verification (googleStatus 1) or mobile check
                // (isOpenMobileCheck 1) turned on to continue.
                if (userInfoData.googleStatus != 1 && userInfoData.isOpenMobileCheck != 1) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.unbind_verify_warn), false
                    )
                    return
                }
                fee = (findViewById<CustomizeEditText>(R.id.et_fee)?.text).toString()
                val strValue =
                    findViewById<CustomizeEditText>(R.id.et_amount)?.text.toString().trim()
                        .toString()

                // Text that is not a number is reported with the same minimum-amount message as a
                // value below the minimum.
                if (strValue.toDoubleOrNull() == null) {
                    DisplayUtil.showSnackBar(
                        window?.decorView,
                        getString(R.string.subtitle_withdraw_min) + bean.withdrawMin,
                        false
                    )
                    return
                }

                // The amount sent on is the entered value minus the fee typed in et_fee, so amount
                // and fee together take the entered value. For example, 10 with fee 0.5 gives 9.5.
                amount = BigDecimalUtils.sub(strValue, fee).toString()
                // The coin name is read back from tv_coin_name, which initView fills from the same
                // symbol.
                symbol = findViewById<TextView>(R.id.tv_coin_name)?.text.toString()

                // The comparison uses Double, so it is not made with BigDecimal precision.
                if (strValue.toDouble() < bean.withdrawMin) {
                    DisplayUtil.showSnackBar(
                        window?.decorView,
                        getString(R.string.subtitle_withdraw_min) + bean.withdrawMin,
                        false
                    )
                    return
                }

                // When normalBalance is empty the balance check is skipped.
                if (!TextUtils.isEmpty(bean.normalBalance) && strValue.toDouble() > bean.normalBalance.toDouble()) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.toast_withdraw_too_max), false
                    )
                    return
                }

                // Only tagType 2 requires a tag, whether it was typed or came from a saved
                // address.
                if (tagBean == 2 && addressTag.isEmpty()) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.toast_no_tag), false
                    )

                    return
                }

                if (TextUtils.isEmpty(fee)) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.toast_no_fee), false
                    )
                    return
                }

                // Both ends of the range are inclusive, so a fee equal to feeMin or feeMax passes.
                if (fee.toDouble() > bean.feeMax || fee.toDouble() < bean.feeMin) {
                    DisplayUtil.showSnackBar(
                        window?.decorView,
                        findViewById<TextView>(R.id.tv_fee_section)?.text.toString(),
                        false
                    )
                    return
                }
                if (TextUtils.isEmpty(address)) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.toast_no_withdraw_address), false
                    )
                    return
                }

                //判断数量是否够
                val real = BigDecimalUtils.sub(
                    BigDecimalUtils.sub(
                        bean.normalBalance, fee
                    ).toPlainString(), amount
                )
                if (real.toDouble() < 0) {
                    DisplayUtil.showSnackBar(
                        window?.decorView, getString(R.string.asset_withdraw_too_low), false
                    )
                    return
                }


                // The address is joined with its tag in the stored form, so "abc" and "123" become
                // "abc_123", and the tag is also passed separately.
                if (addressTag.isNotEmpty()) {
                    address = address + "_" + addressTag
                }

                // An addressId of 0 is sent as an empty string, which marks the address as not a
                // saved one.
                ConfirmWithdrawActivity.enter(
                    this@NewVersionWithdrawActivity,
                    if (addressId == 0) "" else addressId.toString(),
                    addressLabel,
                    addressTag,
                    address,
                    symbol,
                    amount,
                    fee,
                    addressStatus
                )
                // The activity finishes, so returning from the confirm screen does not show this
                // filled form again.
                finish()
            }
        })

        // Only the right icon does anything; it opens the withdrawal records for the current
        // symbol.
        findViewById<PersonalCenterView>(R.id.title_layout)?.setListener(object :
            PersonalCenterView.MyProfileListener {
            override fun onclickHead() {}
            override fun onclickName() {}
            override fun onRealNameCertificat() {}
            override fun onclickRightIcon() {
                WithDrawRecordActivity.enter2(this@NewVersionWithdrawActivity, symbol, "withdraw", 7)
            }
        })
    }

    /**
     * On RESULT_OK from the address or coin picker the inputs are cleared before the result is
     * applied; a scan result keeps them. Each setText("") fires the
     * watchers, which reset address, addressLabel, addressTag and amountvalue. Applying the pick
     * first would let this clearing wipe it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The clearing and the pick handling run only for RESULT_OK from a request other than the
        // scan.
        if (resultCode == Activity.RESULT_OK && requestCode != IntentIntegrator.REQUEST_CODE) {
            findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.setText("")
            findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.setText("")
            findViewById<CustomizeEditText>(R.id.cet_withdraw_adr_note)?.setText("")
            findViewById<CustomizeEditText>(R.id.et_amount)?.setText("")
            when (requestCode) {
                // This branch reads the picked AddressBean.Address from the "address" extra and
                // switches to the saved-address layout.
                2088 -> {
                    findViewById<RelativeLayout>(R.id.rl_have_adr_layout)?.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_no_adr_layout)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_add_new_adr)?.visibility = View.VISIBLE
                    val mAddressBean =
                        data?.getParcelableExtra<AddressBean.Address>("address")
                    // The let block ends in an assignment, so it returns Unit and setNewAdr runs
                    // only when no address came back.
                    mAddressBean?.let {

                        // let runs even when address is null, and TextUtils.isEmpty treats null
                        // and "" alike.
                        mAddressBean?.address.let {
                            if (!TextUtils.isEmpty(it)) {
                                // "abc_123" splits into address "abc" and tag "123", and both the
                                // tag field and the tag text are shown.
                                val addressArray = it?.split("_")!!
                                if (addressArray != null && addressArray.size > 1) {
                                    findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.tv_adr_content_tag)?.visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.tv_adr_content)?.text =
                                        addressArray[0]
                                    findViewById<TextView>(R.id.tv_adr_content_tag)?.text =
                                        addressArray[1]
                                    address = addressArray[0]
                                    addressTag = addressArray[1]
                                } else {
                                    // With no tag part the tag field is hidden, even for a coin
                                    // that has a tagType.
                                    findViewById<CustomizeEditText>(R.id.cet_withdraw_tag)?.visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.tv_adr_content_tag)?.visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.tv_adr_content)?.text =
                                        mAddressBean?.address
                                    address = mAddressBean?.address ?: ""
                                    addressTag = ""

                                }
                            } else {
                                // With an empty address only the tag text is hidden; address stays
                                // empty from the clearing above.
                                findViewById<TextView>(R.id.tv_adr_content_tag)?.visibility =
                                    View.GONE
                            }
                        }

                        // The label, trust flag and id come from the picked entry, so the confirm
                        // handler forwards that saved address.
                        findViewById<TextView>(R.id.tv_adr_name)?.text = mAddressBean?.label ?: ""
                        addressLabel = mAddressBean?.label ?: ""
                        addressStatus = mAddressBean?.trustType == 1
                        addressId = mAddressBean?.id!!
                    } ?: setNewAdr()
                }
                // For a coin pick, bean is replaced from SymbolManager and initView rebuilds the
                // form, choosing the first saved address of the new coin.
                321 -> {
                    val coinName = data?.getStringExtra("selected_coin") ?: ""
                    symbol = coinName
                    bean = SymbolManager.getInstance().getFundCoinByName(symbol)
                    initView()
                }
            }
        }
        // parseActivityResult returns null for other request codes, so only scan results reach
        // this block, and their fields were not cleared above.
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Empty or missing scan content shows a snackbar. Otherwise the text goes into the
            // address field, whose watcher copies it into address and re-checks the button.
            if (TextUtils.isEmpty(result.contents)) {
                // 扫描内容为空
                DisplayUtil.showSnackBar(
                    window?.decorView, getString(R.string.toast_scan_content_empty), false
                )
            } else {
                // 扫描完成，返回结果
                findViewById<CustomizeEditText>(R.id.cet_withdraw_adr)?.setText(result.contents)
            }
        }
    }


}
