package com.selvolio.chainup.ui.newi.main1

import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.fragment.NewVersionHomepageFragment
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewMainActivityTest {

    @Before
    fun setUp() {
        ExchangeServer.start()
        PublicInfoManager.getInstance()
        waitFor { DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.isOTCOpen() }
        LoginManager.getInstance().setToken("")
    }

    @Test
    fun startsOnTheHomeTabFilledFromTheServerAndTwoBacksLeave() {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionHomepageFragment>().first()
        assertTrue(waitFor { texts(home.view!!).let { t -> t.contains("/USDT") && t.any { it.startsWith("24h Vol") } } })
        // OTC and contract are both open on the server: home, markets, trade, OTC, contract
        assertEquals(5, activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).childCount)

        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }

    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
