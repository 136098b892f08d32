/*
 * Tests one path from the asset tab to the deposit screen. The test logs in a user with a fixed
 * number and gives it ETH. It then taps the ETH row on the spot page and picks the Deposit action
 * in the sheet that opens. The deposit screen must show ETH and the address the server holds for
 * that user. Unlike AssetJobsTest, login here is a plain helper the test calls itself, and the
 * user is looked up afterwards with userByAccount.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.activity.RechargeActivity
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import com.selvolio.chainup.registerAndLogIn
import com.selvolio.chainup.mainScreenOnAssetTab
import com.selvolio.chainup.startWithOpenParts
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class DepositFromAssetTabTest {

    /**
     * Starts as the README's start with the asset tab shown (chainup.open=otc), then registers and
     * logs in a new user against the stand-in, keeping the token as the app does.
     */
    private fun login(mobile: String) {
        startWithOpenParts("otc")
        registerAndLogIn(mobile)
    }

    /** Both parts open again for the test classes that follow. */
    @After
    fun reopen() {
        startWithOpenParts(null)
    }

    @Test
    fun aCoinChosenOnTheSpotPageOpensItsDepositAddress() {
        val mobile = "13911007001"
        login(mobile)
        // The !! fails the test at once if registration did not store a user under this number.
        val user = ExchangeServer.state.userByAccount(mobile)!!
        ExchangeServer.state.deposit(user, "ETH", BigDecimal("2"))
        val controller = mainScreenOnAssetTab()
        val activity = controller.get()
        val page = activity.assetFragment.fragments[0]
        waitFor { page.listFund.any { it.key == "ETH" } }
        // Running the looper lets the list lay out and bind its rows before a view holder is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle()

        // The ETH row, then "Deposit" in the list of actions it opens.
        val row = page.listFund.indexOfFirst { it.key == "ETH" }
        page.view!!.findViewById<RecyclerView>(R.id.rc_asset).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val items = page.tDialog!!.view!!.findViewById<RecyclerView>(com.chainup.exchange.kk.R.id.recycler_view)
        shadowOf(Looper.getMainLooper()).idle()
        // The Deposit row is found by the position of its label in bibiDialogList, so the order of
        // the actions does not matter.
        items.findViewHolderForAdapterPosition(page.bibiDialogList.indexOf(activity.getString(R.string.assets_action_chargeCoin)))!!
                .itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RechargeActivity::class.java.name, next.component!!.className)

        val deposit = Robolectric.buildActivity(RechargeActivity::class.java, next).setup().get()
        assertEquals("ETH", deposit.findViewById<TextView>(R.id.tv_coin_name).text.toString())
        val address = deposit.findViewById<TextView>(R.id.tv_address)
        waitFor { address.text.isNotEmpty() }
        // The expected address is read from the same user id / coin key the server hands out.
        assertEquals(ExchangeServer.state.depositAddresses["${user.id}/ETH"], address.text.toString())
        controller.pause().stop().destroy()
    }
}
