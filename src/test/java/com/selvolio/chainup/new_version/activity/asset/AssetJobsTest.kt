/*
 * Drives the asset screens end to end under Robolectric: the spot balance list with its hide
 * switch and search, the deposit address and its records, the cash flow list and its filter,
 * transfers between spot and OTC, saved withdraw addresses, withdrawals with fee, SMS code and
 * fund password, and the OTC row's action menu. Each test first puts money or records into
 * ExchangeServer.state for the user that login registered. It then builds the screen, works its
 * views and waits with waitFor for the asynchronous loads. Last, it checks both the screen and the
 * server state. The withdraw tests open their form with the bean that spotCoin loads, and
 * enterSmsCode reads the code the server recorded under the mobile field. So login must have run
 * before either helper.
 */
package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.waitFor
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.zxing.client.android.Intents
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.ui.activity.ScanningActivity
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewCashFlowActivity
import com.selvolio.chainup.ui.newi.main1.AddAddressActivity
import com.selvolio.chainup.ui.newi.main1.CoinActivity
import org.robolectric.shadows.ShadowDialog
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.activity.CashFlow4Activity
import com.selvolio.chainup.new_version.activity.RechargeActivity
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.activity.RechargeRecordActivity
import com.selvolio.chainup.mainScreenOnAssetTab
import com.selvolio.chainup.registerAndLogIn
import com.selvolio.chainup.startWithOpenParts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/**
 * Robolectric runs the Android views, main looper, toasts, dialogs and clipboard inside the JVM,
 * so each screen can be built and clicked without a device.
 */
@RunWith(RobolectricTestRunner::class)
class AssetJobsTest {

    /**
     * Set by login for each test; tests pass it to the server's state calls and match saved
     * addresses to it by identity (===), not by equality.
     */
    private lateinit var user: ExchangeState.User
    /**
     * The registered phone number, kept so enterSmsCode can look up and clear the SMS code stored
     * under it; empty until login finishes.
     */
    private var mobile = ""

    /**
     * Starts as the README's start with the asset tab shown (chainup.open=otc), then registers and
     * logs in a new user against the stand-in, keeping the token as the app does.
     */
    @Before
    fun login() {
        startWithOpenParts("otc")
        // JUnit makes a new instance per test, so the counter lives in the companion object: the
        // first login gets 13900001000, the next 13900001001, and so on, so no two tests in this
        // class register the same number.
        val mobile = "1390000" + (1000 + counter++)
        user = registerAndLogIn(mobile)
        // The local val hides the field of the same name, so the field is assigned by hand once
        // registration has returned.
        this.mobile = mobile
    }

    /** Both parts open again for the test classes that follow. */
    @After
    fun reopen() {
        startWithOpenParts(null)
    }

    @Test
    fun spotBalancesShowPerCoinWithSmallOnesHiddenAndSearch() {
        // Only BTC gets a balance; the assertions below show that ETH and USDT are listed at zero.
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("1.5"))
        val controller = mainScreenOnAssetTab()
        val page = controller.get().assetFragment.fragments[0]
        waitFor { page.balancelist.isNotEmpty() }

        // Small (zero) balances start hidden: only BTC shows.
        assertEquals(listOf("BTC"), page.listFund.map { it.key })
        // stripTrailingZeros makes a stored value such as 1.50000000 compare equal to 1.5.
        assertEquals("1.5", page.listFund[0].fundCoinMapBean.normalBalance.toBigDecimal().stripTrailingZeros().toPlainString())
        assertTrue(page.view!!.findViewById<TextView>(R.id.tv_total_balance).text.contains("BTC"))

        // Turns the hide-small-balances switch off, so the zero ETH and USDT rows join BTC.
        page.view!!.findViewById<TextView>(R.id.fragment_my_asset_order_hide).performClick()
        waitFor { page.listFund.size == 3 }
        assertEquals(setOf("BTC", "ETH", "USDT"), page.listFund.map { it.key }.toSet())

        // No waitFor follows, so the search is expected to filter listFund at once; the lowercase
        // us matching the key USDT shows that the match ignores case.
        page.view!!.findViewById<EditText>(R.id.et_search).setText("us")
        assertEquals(listOf("USDT"), page.listFund.map { it.key })
        // Takes the main screen through pause, stop and destroy, the same way spotCoin closes its
        // copy.
        controller.pause().stop().destroy()
    }

    @Test
    fun depositShowsAndCopiesTheCoinsAddressAndItsRecords() {
        // A single deposit, so the record list further down must hold exactly one row.
        ExchangeServer.state.deposit(user, "ETH", BigDecimal("2"), "from-outside")
        // COIN_NAME chooses the coin whose deposit address the screen asks the server for.
        val activity = Robolectric.buildActivity(RechargeActivity::class.java,
                android.content.Intent().putExtra(RechargeActivity.COIN_NAME, "ETH")).setup().get()
        val address = activity.findViewById<TextView>(R.id.tv_address)
        waitFor { address.text.isNotEmpty() }
        // Deposit addresses are keyed as user id, slash, coin; for user id 7 the key would be
        // 7/ETH.
        assertEquals(ExchangeServer.state.depositAddresses["${user.id}/ETH"], address.text.toString())

        // The copy button must put exactly the shown address text into the system clipboard.
        activity.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.findViewById<TextView>(R.id.tv_record).performClick()
        // The records link starts the record screen and passes the coin in the symbol extra.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("ETH", next.getStringExtra("symbol"))
        val records = Robolectric.buildActivity(RechargeRecordActivity::class.java, next).setup().get()
        // mList is declared on the activity's direct superclass, and getDeclaredField only finds
        // fields declared on the class it is called on. The list is read once, so waitFor only
        // passes if the screen fills this same list object rather than replacing it.
        val list = records.javaClass.superclass.getDeclaredField("mList").apply { isAccessible = true }.get(records) as List<*>
        waitFor { list.isNotEmpty() }
        assertEquals(1, list.size)
    }

    @Test
    fun cashFlowListsTheEntriesOfOneScene() {
        // The deposit of 30 is in the deposit scene; the credit of 5 below is recorded in the
        // fee_back scene.
        ExchangeServer.state.deposit(user, "USDT", BigDecimal("30"))
        ExchangeServer.state.credit(user, ExchangeState.EXCHANGE, "USDT", BigDecimal("5"), "fee_back")
        // TYPE deposit limits the list to one scene, so of the two entries only the 30 USDT
        // deposit is shown.
        val activity = Robolectric.buildActivity(CashFlow4Activity::class.java,
                android.content.Intent().putExtra(CashFlow4Activity.TYPE, "deposit")).setup().get()
        waitFor { activity.list.isNotEmpty() }
        assertEquals(1, activity.list.size)
        assertEquals("USDT", activity.list[0].coinSymbol)
        // compareTo ignores scale, so 30 matches an amount string such as 30.00000000.
        assertEquals(0, BigDecimal("30").compareTo(BigDecimal(activity.list[0].amount)))
    }

    @Test
    fun transferMovesCoinsBetweenSpotAndOtcAndRefusesTooMuch() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        // TRANSFER_FROM set to TRANSFER_BIBI starts the transfer from spot, and COIN_SYMBOL
        // preselects BTC.
        val intent = android.content.Intent().putExtra(NewVersionTransferActivity.TRANSFER_FROM, TRANSFER_BIBI)
                .putExtra(NewVersionTransferActivity.COIN_SYMBOL, "BTC")
        val activity = Robolectric.buildActivity(NewVersionTransferActivity::class.java, intent).setup().get()
        // The balance object is read once and checked again later, so the asserts rely on
        // transfers changing this same object in place.
        val otc = ExchangeServer.state.balance(user, ExchangeState.OTC, "BTC")

        // 10 is more than the 2 BTC on spot, so the server refuses it and nothing reaches OTC.
        activity.findViewById<EditText>(R.id.et_amount).setText("10")
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Insufficient balance" }
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals(0, otc.normal.signum())

        // 0.5 fits within the 2 BTC; on success the screen finishes itself, and waitFor waits for
        // that.
        activity.findViewById<EditText>(R.id.et_amount).setText("0.5")
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { activity.isFinishing }
        assertEquals(0, BigDecimal("0.5").compareTo(otc.normal))

        // Turned round: from OTC back to spot.
        val back = Robolectric.buildActivity(NewVersionTransferActivity::class.java, intent).setup().get()
        // The swap icon flips the direction to OTC to spot, on a screen built from the same
        // intent.
        back.findViewById<android.view.View>(R.id.iv_swap).performClick()
        back.findViewById<EditText>(R.id.et_amount).setText("0.2")
        back.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { back.isFinishing }
        // OTC holds 0.5 − 0.2 = 0.3, and spot holds 2 − 0.5 + 0.2 = 1.7.
        assertEquals(0, BigDecimal("0.3").compareTo(otc.normal))
        assertEquals(0, BigDecimal("1.7").compareTo(ExchangeServer.state.balance(user, ExchangeState.EXCHANGE, "BTC").normal))
    }

    /** The text of the message bar the screen shows last, if any. */
    private fun snack(activity: android.app.Activity): String? =
            activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    /** The spot row of a coin as the asset tab loads it, which the withdraw screen is opened with. */
    private fun spotCoin(coin: String): com.selvolio.chainup.bean.fund.FundCoinInfoBean {
        val controller = mainScreenOnAssetTab()
        val page = controller.get().assetFragment.fragments[0]
        waitFor { page.balancelist.isNotEmpty() }
        // first throws if the coin is missing from the loaded list, which fails the calling test
        // at this point.
        val bean = page.balancelist.first { it.key == coin }.fundCoinMapBean
        // Closed again, so that its tab no longer follows the shared hide-small-balances switch.
        controller.pause().stop().destroy()
        return bean
    }

    /** Types the SMS code the stand-in sends for the current user into a code view. */
    private fun enterSmsCode(view: ComVerifyView) {
        // Removing the old code first means waitFor only passes once the send button has made a
        // fresh code, not on one left from registration.
        ExchangeServer.state.codes.remove(mobile)
        (view.getChildAt(1) as TextView).performClick()
        // Child 1 of the code view is its send button and child 0 its input; the code is typed
        // only after the server has stored it.
        waitFor { ExchangeServer.state.lastCode(mobile) != null }
        (view.getChildAt(0) as EditText).setText(ExchangeServer.state.lastCode(mobile))
    }

    @Test
    fun withdrawAddressesAddedByScanListedAndDeleted() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        // WITHDRAW carries the BTC spot bean, which the form reads for the coin's balance, fee and
        // limits.
        val form = Robolectric.buildActivity(NewVersionWithdrawActivity::class.java,
                Intent().putExtra(NewVersionWithdrawActivity.WITHDRAW, spotCoin("BTC"))).setup().get()
        // The list icon starts WithdrawAddressActivity for a result; the test builds that screen
        // itself from the recorded intent.
        form.findViewById<View>(R.id.iv_into_withdraw_list).performClick()
        val toList = shadowOf(form).nextStartedActivityForResult
        assertEquals(WithdrawAddressActivity::class.java.name, toList.intent.component!!.className)
        // The controller is kept so the list can be paused and resumed later to reload it.
        val listController = Robolectric.buildActivity(WithdrawAddressActivity::class.java, toList.intent).setup()
        val list = listController.get()

        // The title's right icon opens the add screen; the address comes from the scanner.
        (list.findViewById<ViewGroup>(R.id.title_layout).getChildAt(4)).performClick()
        // The add screen is built from the intent the list's title icon started.
        val add = Robolectric.buildActivity(AddAddressActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        add.findViewById<View>(R.id.iv_scanner).performClick()
        val scan = shadowOf(add).nextStartedActivityForResult
        assertEquals(ScanningActivity::class.java.name, scan.intent.component!!.className)
        // Intents.Scan.RESULT is ZXing's extra for the scanned text; receiveResult hands it to the
        // add screen as a successful scanner result.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "1BtcScannedAddress42"))
        assertEquals("1BtcScannedAddress42", add.findViewById<EditText>(R.id.et_address).text.toString())
        add.findViewById<EditText>(R.id.et_address_name).setText("cold")
        add.findViewById<View>(R.id.btn_confirm).performClick()
        // Running the looper's pending work attaches the verify dialog fragment before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        // Phone check is on, so the codes dialog asks for the SMS code first.
        val verify = add.supportFragmentManager.findFragmentByTag("test") as ConfirmVerifyDialog
        // In the dialog's root, child 1 is the SMS code view and child 3 the button row, whose
        // child 1 confirms.
        val root = verify.view as ViewGroup
        enterSmsCode(root.getChildAt(1) as ComVerifyView)
        ((root.getChildAt(3) as ViewGroup).getChildAt(1)).performClick()
        waitFor { add.isFinishing }
        assertTrue(add.isFinishing)
        // Only the scanned address is saved for this user; the name cold is checked on the list
        // below.
        assertEquals(listOf("1BtcScannedAddress42"), ExchangeServer.state.addresses.filter { it.user === user }.map { it.address })

        // Pausing and resuming the list makes it fetch the saved addresses again.
        listController.pause().resume()
        waitFor { list.list.size == 1 }
        assertEquals("cold", list.list[0].label)

        // A long press deletes the address once confirmed.
        list.findViewById<RecyclerView>(R.id.rv_address).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog deletes the address on the server, and the list then empties on
        // its own.
        waitFor { list.list.isEmpty() }
        assertTrue(list.list.isEmpty())
        assertTrue(ExchangeServer.state.addresses.none { it.user === user })
    }

    @Test
    fun withdrawToASavedAddressWithFeeAndFundPasswordThenRecords() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        // The address id is 900 plus the counter; login has already bumped the counter, so the id
        // differs from one test to the next, for example 903 when the counter is 3.
        ExchangeServer.state.addresses += ExchangeState.Address(900 + counter, user, "BTC", "1BtcSavedAddress0001", "saved")
        // With a fund password set, the confirm screen asks for it after the SMS code.
        user.fundPassword = "fund-secret"
        val form = Robolectric.buildActivity(NewVersionWithdrawActivity::class.java,
                Intent().putExtra(NewVersionWithdrawActivity.WITHDRAW, spotCoin("BTC"))).setup().get()
        // The saved address is chosen at the start; the fee starts at the coin's default.
        assertEquals("1BtcSavedAddress0001", form.findViewById<TextView>(R.id.tv_adr_content).text.toString())
        assertEquals("0.0005", form.findViewById<EditText>(R.id.et_fee).text.toString())
        // below the coin's minimum: refused on the screen
        form.findViewById<EditText>(R.id.et_amount).setText("0.0001")
        // 0.0001 is below the minimum of 0.001, so the form shows a snackbar and starts nothing.
        form.findViewById<View>(R.id.cubtn_confirm).performClick()
        assertEquals("The minimum withdrawal is 0.001", snack(form))
        form.findViewById<EditText>(R.id.et_amount).setText("0.5")
        // a fee above the minimum comes out of the entered value too
        form.findViewById<EditText>(R.id.et_fee).setText("0.001")
        form.findViewById<View>(R.id.cubtn_confirm).performClick()
        val toConfirm = shadowOf(form).nextStartedActivity
        // The fee comes off the entered value: 0.5 − 0.001 = 0.499 is passed on as the amount
        // extra.
        assertEquals(0, BigDecimal("0.499").compareTo(BigDecimal(toConfirm.getStringExtra("amount"))))

        val confirm = Robolectric.buildActivity(ConfirmWithdrawActivity::class.java, toConfirm).setup().get()
        enterSmsCode(confirm.findViewById(R.id.cvv_sms))
        confirm.findViewById<View>(R.id.cubtn_confirm).performClick()
        // Running the looper shows the fund password dialog; passDialog is its fragment and dialog
        // the window it shows.
        shadowOf(Looper.getMainLooper()).idle()
        val pass = confirm.passDialog!!.dialog!!
        pass.findViewById<EditText>(R.id.et_pass).setText("fund-secret")
        pass.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { confirm.isFinishing }
        val btc = ExchangeServer.state.balance(user, ExchangeState.EXCHANGE, "BTC")
        // The whole entered 0.5, fee included, moves from normal to locked: 2 − 0.5 = 1.5 stays
        // normal and 0.5 is locked.
        assertEquals(0, BigDecimal("1.5").compareTo(btc.normal))
        assertEquals(0, BigDecimal("0.5").compareTo(btc.lock))

        // After success the confirm screen starts the withdraw records screen, which is built from
        // that intent.
        val records = Robolectric.buildActivity(WithDrawRecordActivity::class.java, shadowOf(confirm).nextStartedActivity).setup().get()
        // The same reflective read of the superclass's mList as for deposit records.
        val rows = records.javaClass.superclass.getDeclaredField("mList").apply { isAccessible = true }.get(records) as List<*>
        waitFor { rows.isNotEmpty() }
        assertEquals(1, rows.size)
        // The one record goes to the saved address chosen on the form.
        assertEquals("1BtcSavedAddress0001", (rows[0] as com.selvolio.chainup.bean.RechargeRecordData.Record).addressTo)
    }

    @Test
    fun accountInfoParcelsWithItsCoinsWithdrawAddresses() {
        // The id is 950 plus the counter, set apart from the ids of the other address test.
        ExchangeServer.state.addresses += ExchangeState.Address(950 + counter, user, "BTC", "1BtcSavedAddress0002", "kept")
        val parcel = android.os.Parcel.obtain()
        // The bean from spotCoin must already hold the user's saved BTC address for the check
        // below to pass.
        com.selvolio.chainup.bean.fund.AccountInfo(linkedMapOf("BTC" to spotCoin("BTC"))).writeToParcel(parcel, 0)
        // Rewinding to position 0 is required: without it createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0)
        val back = com.selvolio.chainup.bean.fund.AccountInfo.createFromParcel(parcel)
        // The saved address must survive the write and read as entry 0 of the coin's
        // withdrawAddressMap.
        assertEquals("1BtcSavedAddress0002", back.allCoinMap["BTC"]!!.withdrawAddressMap[0].address)
    }

    @Test
    fun withdrawRefusesTooLargeAnAmountAndAWrongFundPassword() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        user.fundPassword = "fund-secret"
        val form = Robolectric.buildActivity(NewVersionWithdrawActivity::class.java,
                Intent().putExtra(NewVersionWithdrawActivity.WITHDRAW, spotCoin("BTC"))).setup().get()
        // A typed new address with its name.
        form.findViewById<EditText>(R.id.cet_withdraw_adr).setText("1BtcTypedAddress0007")
        form.findViewById<EditText>(R.id.cet_withdraw_adr_note).setText("typed")
        // 5 is more than the 2 BTC balance, so the form refuses it before starting the confirm
        // screen.
        form.findViewById<EditText>(R.id.et_amount).setText("5")
        form.findViewById<View>(R.id.cubtn_confirm).performClick()
        assertEquals(form.getString(R.string.toast_withdraw_too_max), snack(form))
        // A null next started activity shows that the refusal happened on the form and nothing was
        // opened.
        assertEquals(null, shadowOf(form).nextStartedActivity)

        form.findViewById<EditText>(R.id.et_amount).setText("1")
        form.findViewById<View>(R.id.cubtn_confirm).performClick()
        val toConfirm = shadowOf(form).nextStartedActivity
        // A typed address, not a saved one, is passed on in the address extra.
        assertEquals("1BtcTypedAddress0007", toConfirm.getStringExtra("address"))
        val confirm = Robolectric.buildActivity(ConfirmWithdrawActivity::class.java, toConfirm).setup().get()
        enterSmsCode(confirm.findViewById(R.id.cvv_sms))
        confirm.findViewById<View>(R.id.cubtn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pass = confirm.passDialog!!.dialog!!
        // A wrong fund password must leave the confirm screen open and the balance untouched.
        pass.findViewById<EditText>(R.id.et_pass).setText("not-the-one")
        pass.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong fund password" }
        assertEquals("Wrong fund password", ShadowToast.getTextOfLatestToast())
        assertTrue(!confirm.isFinishing)
        // normal is still the full 2, so nothing was moved to locked.
        assertEquals(0, BigDecimal("2").compareTo(ExchangeServer.state.balance(user, ExchangeState.EXCHANGE, "BTC").normal))
    }

    @Test
    fun withdrawTakesALoneDecimalPointAsFeeAndAsAmount() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        val form = Robolectric.buildActivity(NewVersionWithdrawActivity::class.java,
                Intent().putExtra(NewVersionWithdrawActivity.WITHDRAW, spotCoin("BTC"))).setup().get()
        form.findViewById<EditText>(R.id.cet_withdraw_adr).setText("1BtcTypedAddress0008")
        form.findViewById<EditText>(R.id.cet_withdraw_adr_note).setText("typed")
        // A lone "." is left by deleting the digit before it (a typed leading "." becomes "0.").
        val fee = form.findViewById<EditText>(R.id.et_fee)
        // Typing 5. and then deleting the 5 leaves only the dot in the field.
        fee.setText("5.")
        fee.text.delete(0, 1)
        val amount = form.findViewById<EditText>(R.id.et_amount)
        amount.setText("5.")
        amount.text.delete(0, 1)
        // With a lone dot in both fields, confirming stops at the minimum-amount check with the
        // snackbar and starts nothing.
        form.findViewById<View>(R.id.cubtn_confirm).performClick()
        assertEquals("The minimum withdrawal is 0.001", snack(form))
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun cashFlowFilteredByCoinSceneAndDate() {
        // 30 days in milliseconds is 30 × 86400000 = 2592000000, more than Int can hold, so the L
        // makes the product a Long.
        val old = System.currentTimeMillis() - 30 * 86400000L
        // This deposit is dated now; the three flows added below are dated 30 days back.
        ExchangeServer.state.deposit(user, "USDT", BigDecimal("30"))
        ExchangeServer.state.flows += ExchangeState.Flow(90000 + counter, user, "USDT", BigDecimal("7"), "deposit", old)
        ExchangeServer.state.flows += ExchangeState.Flow(91000 + counter, user, "BTC", BigDecimal("3"), "deposit", old)
        ExchangeServer.state.flows += ExchangeState.Flow(92000 + counter, user, "USDT", BigDecimal("4"), "otc_buy", old)
        // Each of the two transfers adds one entry, so the unfiltered list holds 1 + 3 + 2 = 6.
        ExchangeServer.state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.OTC, "USDT", BigDecimal("10"))
        ExchangeServer.state.transfer(user, ExchangeState.OTC, ExchangeState.EXCHANGE, "USDT", BigDecimal("10"))
        val cash = Robolectric.buildActivity(CashFlowActivity::class.java, Intent().putExtra(CashFlowActivity.SELECTCOIN, "")
                .putExtra(CashFlowActivity.SELECTKEY, "").putExtra(CashFlowActivity.IS_ALONE_TYPE, false)).setup().get()
        waitFor { cash.beanList.size == 6 }
        assertEquals(6, cash.beanList.size)

        // The right title icon opens the filter screen for a result, which is later handed back to
        // the list by hand.
        cash.findViewById<View>(R.id.iv_right).performClick()
        val toFilter = shadowOf(cash).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(NewCashFlowActivity::class.java, toFilter.intent).setup().get()
        val labels = filter.findViewById<ViewGroup>(R.id.ll_total_title)
        // The scene labels load asynchronously; three scenes exist here: deposit, OTC buy, and the
        // two transfers.
        waitFor { labels.childCount == 3 }
        // each scene named as what it is
        assertEquals(listOf("Deposit", "OTC buy", "Spot and OTC"),
                (0 until labels.childCount).map { (labels.getChildAt(it) as TextView).text.toString() })

        // The coin from the coin list.
        filter.findViewById<View>(R.id.activity_new_cash_flow_choose_symbol_layout).performClick()
        val toCoins = shadowOf(filter).nextStartedActivityForResult
        val coins = Robolectric.buildActivity(CoinActivity::class.java, toCoins.intent).setup().get()
        waitFor { coins.coins.isNotEmpty() }
        // Running the looper lets the coin list lay out its rows before one is looked up by
        // position.
        shadowOf(Looper.getMainLooper()).idle()
        // The row is found by USDT's index in the screen's own coins list, so the order of the
        // coins does not matter.
        coins.findViewById<RecyclerView>(R.id.rv_coin).findViewHolderForAdapterPosition(coins.coins.indexOf("USDT"))!!.itemView.performClick()
        // The coin screen's result intent is passed on by hand, as Robolectric does not route
        // results between activities.
        shadowOf(filter).receiveResult(toCoins.intent, Activity.RESULT_OK, shadowOf(coins).resultIntent)
        assertEquals("USDT", filter.findViewById<TextView>(R.id.tv_change_symbol).text.toString())

        // The scene, then the dates: from 60 to 10 days back.
        (0 until labels.childCount).map { labels.getChildAt(it) as TextView }.first { it.text == "Deposit" }.performClick()
        // Opens a date dialog, sets its picker to daysBack days before today, and dismisses it
        // without a button. The filter then has to take the date from the picker's change.
        fun pick(layout: Int, daysBack: Int) {
            filter.findViewById<View>(layout).performClick()
            val picker = findPicker(ShadowDialog.getLatestDialog().window!!.decorView)!!
            val day = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_YEAR, -daysBack) }
            picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH))
            ShadowDialog.getLatestDialog().dismiss()
        }
        // The range of 60 to 10 days back keeps the flows dated 30 days back and leaves out the
        // ones dated today.
        pick(R.id.ll_begin_time_layout, 60)
        pick(R.id.ll_end_time_layout, 10)
        filter.findViewById<View>(R.id.btn_submit).performClick()
        shadowOf(cash).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        // USDT, Deposit and the range leave one row: the old 7 USDT deposit. The BTC flow fails
        // the coin, otc_buy fails the scene, and today's deposit fails the dates.
        waitFor { cash.beanList.size == 1 }
        assertEquals(1, cash.beanList.size)
        assertEquals(0, BigDecimal("7").compareTo(BigDecimal(cash.beanList[0].amount)))
    }

    /**
     * A depth-first walk of the view tree that returns the first DatePicker found, or null if
     * there is none.
     */
    private fun findPicker(view: View): android.widget.DatePicker? {
        if (view is android.widget.DatePicker) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findPicker(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun otcRowOfTheAssetTabOpensATransferFromOtc() {
        // ETH is put straight onto the OTC account, so it shows on the OTC page and not on spot.
        ExchangeServer.state.credit(user, ExchangeState.OTC, "ETH", BigDecimal("3"), "otc_buy")
        val controller = mainScreenOnAssetTab()
        val activity = controller.get()
        // The OTC page is the fragment whose paramIndex is fabi, found by that value rather than
        // by position.
        val page = activity.assetFragment.fragments.first { it.paramIndex == "fabi" }
        waitFor { page.list4OTC.isNotEmpty() }
        // Running the looper lets the RecyclerView bind its rows before a view holder is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val row = page.list4OTC.indexOfFirst { it.coinSymbol == "ETH" }
        page.view!!.findViewById<RecyclerView>(R.id.rc_asset).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The actions sheet is a TDialog whose list uses the library's own recycler_view id.
        val items = page.tDialog!!.view!!.findViewById<RecyclerView>(com.chainup.exchange.kk.R.id.recycler_view)
        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 of the OTC actions is the transfer, which must start a transfer from OTC for the
        // same coin.
        items.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewVersionTransferActivity::class.java.name, next.component!!.className)
        assertEquals("transfer_otc", next.getStringExtra(NewVersionTransferActivity.TRANSFER_FROM))
        assertEquals("ETH", next.getStringExtra(NewVersionTransferActivity.COIN_SYMBOL))
        controller.pause().stop().destroy()
    }

    /**
     * Kept in the companion so it counts logins across the test instances of this class.
     */
    companion object {
        private var counter = 0
    }
}
