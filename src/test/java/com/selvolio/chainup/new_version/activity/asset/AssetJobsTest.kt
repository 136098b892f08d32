package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.waitFor
import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.CashFlow4Activity
import com.selvolio.chainup.new_version.activity.RechargeActivity
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.activity.RechargeRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class AssetJobsTest {

    private lateinit var user: ExchangeState.User

    /** Registers and logs in a new user against the stand-in, keeping the token as the app does. */
    @Before
    fun login() {
        ExchangeServer.start()
        val client = HttpClient.instance
        client.token = null
        val mobile = "1390000" + (1000 + counter++)
        client.sendMobileCode("86", mobile, 1, "").blockingSubscribe(Ignore())
        client.regMobile("86", mobile, "secret-1", ExchangeServer.state.lastCode(mobile)!!, "").blockingSubscribe(Ignore())
        val login = object : NetObserver<JsonObject>() {
            var token = ""
            override fun onHandleSuccess(t: JsonObject?) {
                token = t!!.get("token").asString
            }
        }
        client.login(mobile, "secret-1", "", "", "").blockingSubscribe(login)
        client.token = login.token
        client.sendMobileCode(operationType = 2, token = login.token).blockingSubscribe(Ignore())
        client.confirmLogin(ExchangeServer.state.lastCode(mobile)!!, "2").blockingSubscribe(Ignore())
        LoginManager.getInstance().token = login.token
        user = ExchangeServer.state.userByAccount(mobile)!!
    }

    private class Ignore<T> : NetObserver<T>() {
        override fun onHandleSuccess(t: T) {}
    }


    @Test
    fun spotBalancesShowPerCoinWithSmallOnesHiddenAndSearch() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("1.5"))
        val activity = Robolectric.buildActivity(NewVersionMyAssetActivity::class.java).setup().get()
        val page = activity.myAssetFragment.fragments[0]
        waitFor { page.balancelist.isNotEmpty() }

        // Small (zero) balances start hidden: only BTC shows.
        assertEquals(listOf("BTC"), page.listFund.map { it.key })
        assertEquals("1.5", page.listFund[0].fundCoinMapBean.normalBalance.toBigDecimal().stripTrailingZeros().toPlainString())
        assertTrue(page.view!!.findViewById<TextView>(R.id.tv_total_balance).text.contains("BTC"))

        page.view!!.findViewById<TextView>(R.id.fragment_my_asset_order_hide).performClick()
        waitFor { page.listFund.size == 3 }
        assertEquals(setOf("BTC", "ETH", "USDT"), page.listFund.map { it.key }.toSet())

        page.view!!.findViewById<EditText>(R.id.et_search).setText("us")
        assertEquals(listOf("USDT"), page.listFund.map { it.key })

        // The eye icon hides the amounts.
        activity.findViewById<android.view.View>(R.id.right_icon2).performClick()
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_total_balance).text.toString() == "*****" }
        assertEquals("*****", page.view!!.findViewById<TextView>(R.id.tv_total_balance).text.toString())
    }

    @Test
    fun depositShowsAndCopiesTheCoinsAddressAndItsRecords() {
        ExchangeServer.state.deposit(user, "ETH", BigDecimal("2"), "from-outside")
        val activity = Robolectric.buildActivity(RechargeActivity::class.java,
                android.content.Intent().putExtra(RechargeActivity.COIN_NAME, "ETH")).setup().get()
        val address = activity.findViewById<TextView>(R.id.tv_address)
        waitFor { address.text.isNotEmpty() }
        assertEquals(ExchangeServer.state.depositAddresses["${user.id}/ETH"], address.text.toString())

        activity.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.findViewById<TextView>(R.id.tv_record).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("ETH", next.getStringExtra("symbol"))
        val records = Robolectric.buildActivity(RechargeRecordActivity::class.java, next).setup().get()
        val list = records.javaClass.superclass.getDeclaredField("mList").apply { isAccessible = true }.get(records) as List<*>
        waitFor { list.isNotEmpty() }
        assertEquals(1, list.size)
    }

    @Test
    fun cashFlowListsTheEntriesOfOneScene() {
        ExchangeServer.state.deposit(user, "USDT", BigDecimal("30"))
        ExchangeServer.state.credit(user, ExchangeState.EXCHANGE, "USDT", BigDecimal("5"), "fee_back")
        val activity = Robolectric.buildActivity(CashFlow4Activity::class.java,
                android.content.Intent().putExtra(CashFlow4Activity.TYPE, "deposit")).setup().get()
        waitFor { activity.list.isNotEmpty() }
        assertEquals(1, activity.list.size)
        assertEquals("USDT", activity.list[0].coinSymbol)
        assertEquals(0, BigDecimal("30").compareTo(BigDecimal(activity.list[0].amount)))
    }

    @Test
    fun transferMovesCoinsBetweenSpotAndOtcAndRefusesTooMuch() {
        ExchangeServer.state.deposit(user, "BTC", BigDecimal("2"))
        val intent = android.content.Intent().putExtra(NewVersionTransferActivity.TRANSFER_FROM, TRANSFER_BIBI)
                .putExtra(NewVersionTransferActivity.COIN_SYMBOL, "BTC")
        val activity = Robolectric.buildActivity(NewVersionTransferActivity::class.java, intent).setup().get()
        val otc = ExchangeServer.state.balance(user, ExchangeState.OTC, "BTC")

        activity.findViewById<EditText>(R.id.et_amount).setText("10")
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Insufficient balance" }
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals(0, otc.normal.signum())

        activity.findViewById<EditText>(R.id.et_amount).setText("0.5")
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { activity.isFinishing }
        assertEquals(0, BigDecimal("0.5").compareTo(otc.normal))

        // Turned round: from OTC back to spot.
        val back = Robolectric.buildActivity(NewVersionTransferActivity::class.java, intent).setup().get()
        back.findViewById<android.view.View>(R.id.iv_swap).performClick()
        back.findViewById<EditText>(R.id.et_amount).setText("0.2")
        back.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { back.isFinishing }
        assertEquals(0, BigDecimal("0.3").compareTo(otc.normal))
        assertEquals(0, BigDecimal("1.7").compareTo(ExchangeServer.state.balance(user, ExchangeState.EXCHANGE, "BTC").normal))
    }

    companion object {
        private var counter = 0
    }
}
