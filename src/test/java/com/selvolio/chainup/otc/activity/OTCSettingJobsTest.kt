/*
 * Exercises the OTC settings screens under Robolectric: fund password with nickname, payment
 * methods, language and logout, and the security centre. Before each test a fresh certified user
 * is registered in ExchangeServer's shared state with a mobile number made unique by the companion
 * counter. The user is logged in and the user info is saved through LoginManager. Helpers fill the
 * password form and answer its code dialog with the code the server recorded for the user's
 * mobile, and lay out the OTC tab's list so its first row can be tapped. Tests check both the
 * screen and the server state it changed.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LanguageUtil
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.OTCSymbolManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionPersonInfoActivity
import com.selvolio.chainup.new_version.fragment.NewVersionOTCTradingFragment
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import com.timmy.tdialog.TDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OTCSettingJobsTest {

    private lateinit var user: ExchangeState.User

    /** A new certified user with the phone check on, logged in as the app keeps a login. */
    @Before
    fun login() {
        ExchangeServer.start()
        val state = ExchangeServer.state
        // Worked number: with counter at 0 the mobile is "13777001000"; the counter then moves to
        // 1, so the next test registers "13777001001".
        user = state.register("86", "1377700" + (1000 + counter++), "", "secret-1")
        user.authLevel = 1
        val token = state.newSession(user, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // The user info is fetched with a blocking call, so LoginManager already holds it when the
        // test opens its first screen.
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)
    }

    /**
     * Collects the text of every TextView under the view, depth first; an EditText is a TextView,
     * so typed field content is included too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Waits until some text anywhere in the window equals the given string, which is how messages
     * shown on the screen are found.
     */
    private fun shows(activity: Activity, text: String) = waitFor { texts(activity.window.decorView).contains(text) }

    /** Fills both password fields, submits, and gives the codes dialog the phone's code (or a wrong one). */
    private fun submit(screen: OTCFundsPwdActivity, pwd: String, again: String, rightCode: Boolean? = null) {
        screen.findViewById<EditText>(R.id.activity_otc_reset_pass).setText(pwd)
        screen.findViewById<EditText>(R.id.activity_otc_reset_pass_again).setText(again)
        screen.findViewById<View>(R.id.activity_otc_submit_btn).performClick()
        // A wait whose condition is already met, taken before the dialog is looked up.
        waitFor { true }
        // The form shows its code dialog under the tag "test"; a null result means the form
        // refused the input itself, which the rightCode == null case asserts.
        val dialog = screen.supportFragmentManager.findFragmentByTag("test") as ConfirmVerifyDialog?
        if (rightCode == null) {
            assertNull(dialog)
            return
        }
        val root = dialog!!.view as ViewGroup
        val codeView = root.getChildAt(1) as ComVerifyView
        // Dropping any stored code first makes lastCode below return only the code sent by this
        // tap, not one left by an earlier submit.
        ExchangeServer.state.codes.remove(user.mobile)
        (codeView.getChildAt(1) as TextView).performClick()
        waitFor { ExchangeServer.state.lastCode(user.mobile) != null }
        val code = ExchangeServer.state.lastCode(user.mobile)!!
        (codeView.getChildAt(0) as EditText).setText(if (rightCode) code else if (code == "000000") "111111" else "000000")
        ((root.getChildAt(3) as ViewGroup).getChildAt(1)).performClick()
    }

    /** The first ad row of the OTC tab, laid out. */
    private fun row(tab: NewVersionOTCTradingFragment): View {
        val rv = tab.view!!.findViewById<RecyclerView>(R.id.rv_otc_trading)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.getChildAt(0)
    }

    @Test
    fun fundPasswordAndNicknameSetAfterTheFormsChecks() {
        // a new user has no nickname: trading on the OTC tab asks for it, and "go to set" opens the form
        PublicInfoManager.getInstance()
        waitFor { DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.isOTCOpen() }
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(3, true)
        val tab = { main.supportFragmentManager.fragments.filterIsInstance<NewVersionOTCTradingFragment>().firstOrNull() }
        assertTrue(waitFor { tab()?.list?.isNotEmpty() == true })
        row(tab()!!).findViewById<View>(R.id.item_otc_buy_submit_btn).performClick()
        waitFor { main.supportFragmentManager.fragments.filterIsInstance<TDialog>().lastOrNull()?.view != null }
        val gate = main.supportFragmentManager.fragments.filterIsInstance<TDialog>().last().view!!
        // The gate's title must be the nickname string, proving it is the nickname gate and not
        // the fund password one.
        assertEquals(main.getString(R.string.nickname), gate.findViewById<TextView>(R.id.tv_money_password).text.toString())
        gate.findViewById<View>(R.id.tv_goto_set).performClick()
        val screen = Robolectric.buildActivity(OTCFundsPwdActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // no nickname yet: its row is asked for with the password
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.activity_otc_nick_layout).visibility)
        screen.findViewById<EditText>(R.id.activity_otc_nick).setText("Trader Joe")

        // Three local refusals follow: empty, too short, and not matching. None of them may open
        // the code dialog.
        submit(screen, "", "")
        assertTrue(shows(screen, screen.getString(R.string.register_tip_inputPassword)))
        submit(screen, "short1", "short1")
        assertTrue(shows(screen, screen.getString(R.string.hint_new_pass)))
        submit(screen, "fundPass123", "fundPass124")
        assertTrue(shows(screen, screen.getString(R.string.toast_pass_inconsistent)))

        // a wrong code: the nickname is kept, the password refused and the screen stays
        submit(screen, "fundPass123", "fundPass123", rightCode = false)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Wrong verification code" })
        // After a wrong code the nickname is stored on the server, but the fund password stays
        // empty and the screen stays open.
        assertEquals("Trader Joe", user.otcNickName)
        assertEquals("", user.fundPassword)
        assertFalse(screen.isFinishing)

        submit(screen, "fundPass123", "fundPass123", rightCode = true)
        assertTrue(waitFor { screen.isFinishing })
        assertEquals("fundPass123", user.fundPassword)
        // The saved user info is updated too, with the password marked as set and the new
        // nickname.
        assertEquals(1, LoginManager.getInstance().userInfoData.capitalPwordSet)
        assertEquals("Trader Joe", LoginManager.getInstance().userInfoData.nickName)

        // their ad shows it on the OTC tab and on their page
        val ad = ExchangeState.Ad(95000 + counter, user, ExchangeState.SELL, "USDT", "CNY", BigDecimal("6.5"), BigDecimal("100"),
                BigDecimal("100"), BigDecimal("650"), listOf("otc.payment.alipay"))
        ExchangeServer.state.ads += ad
        try {
            // Tapping the buy side reloads the list; the wait holds until this user's ad is first.
            tab()!!.view!!.findViewById<View>(R.id.tv_otc_buy).performClick()
            assertTrue(waitFor { tab()!!.list.firstOrNull()?.advertId == ad.id })
            val nick = row(tab()!!).findViewById<TextView>(R.id.item_otc_user_nick)
            assertEquals("Trader Joe", nick.text.toString())
            nick.performClick()
            val page = Robolectric.buildActivity(NewVersionPersonInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertTrue(waitFor { page.findViewById<TextView>(R.id.tv_person_nick).text.toString() == "Trader Joe" })
        } finally {
            ExchangeServer.state.ads -= ad
        }
    }

    @Test
    fun resetModeAsksOnlyForTheNewPassword() {
        // Reset mode starts with a password already set, and the nickname row must be hidden.
        user.fundPassword = "oldPass123"
        val screen = Robolectric.buildActivity(OTCFundsPwdActivity::class.java,
                Intent().putExtra(OTCFundsPwdActivity.FLAG, OTCFundsPwdActivity.RESET)).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.activity_otc_nick_layout).visibility)
        submit(screen, "newPass123", "newPass123", rightCode = true)
        assertTrue(waitFor { screen.isFinishing })
        assertEquals("newPass123", user.fundPassword)
    }

    @Test
    fun paymentMethodAddedShownAndRemoved() {
        user.fundPassword = "fundPass123"
        val screen = Robolectric.buildActivity(PaymentMethodActivity::class.java).setup().get()
        // the kinds the screen asked for as it opened (a user reads the form meanwhile)
        waitFor { screen.getSharedPreferences("OTCsymbols", Context.MODE_PRIVATE).getString(OTCSymbolManager.PUBLIC_OTC_INFO, "")!!.isNotEmpty() }
        val list = screen.findViewById<RecyclerView>(R.id.rv_payment)

        // nothing chosen: refused on the screen
        screen.findViewById<View>(R.id.btn_add).performClick()
        assertTrue(shows(screen, screen.getString(R.string.otcset_fill_payment)))

        screen.findViewById<View>(R.id.tv_payment_kind).performClick()
        waitFor { (screen.supportFragmentManager.findFragmentByTag("TDialog") as TDialog?)?.view != null }
        val kinds = screen.supportFragmentManager.findFragmentByTag("TDialog")!!.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring with 0 gives unspecified specs and the layout at 1000 by 1000 makes the
        // adapter bind its rows, so view holders can be looked up.
        kinds.measure(0, 0)
        kinds.layout(0, 0, 1000, 1000)
        assertEquals(3, kinds.adapter!!.itemCount)
        kinds.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Alipay", screen.findViewById<TextView>(R.id.tv_payment_kind).text.toString())
        screen.findViewById<EditText>(R.id.et_user_name).setText("Joe")
        screen.findViewById<EditText>(R.id.et_account).setText("joe@pay")

        // a wrong fund password is refused by the server
        screen.findViewById<EditText>(R.id.et_fund_pwd).setText("wrongPass1")
        screen.findViewById<View>(R.id.btn_add).performClick()
        assertTrue(shows(screen, "Wrong fund password"))
        // The refused request must not have added a payment on the server.
        assertTrue(user.payments.isEmpty())

        screen.findViewById<EditText>(R.id.et_account).setText("joe@pay")
        screen.findViewById<EditText>(R.id.et_fund_pwd).setText("fundPass123")
        screen.findViewById<View>(R.id.btn_add).performClick()
        // The screen's list and the server must each hold exactly one payment of the picked kind.
        assertTrue(waitFor { screen.payments.size == 1 })
        assertEquals("otc.payment.alipay", user.payments.single().payment)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("joe@pay", row.findViewById<TextView>(R.id.tv_payment_account).text.toString())

        // a tap shows it, remove drops it
        row.performClick()
        val info = shadowOf(screen).nextStartedActivity
        assertEquals(PaymentInfoActivity::class.java.name, info.component!!.className)
        val shown = Robolectric.buildActivity(PaymentInfoActivity::class.java, info).setup().get()
        assertEquals("joe@pay", shown.findViewById<TextView>(R.id.tv_pay_account).text.toString())
        // Remove is tapped on the same row that was shown, and both the screen's list and the
        // server must end up empty.
        row.findViewById<View>(R.id.tv_remove).performClick()
        assertTrue(waitFor { screen.payments.isEmpty() })
        assertTrue(user.payments.isEmpty())
    }

    @Test
    fun otcSettingsChangeLanguageAndLogOut() {
        // Loads public info only if no language is known yet, then waits for it.
        if (PublicInfoManager.getLanguage() == null) PublicInfoManager.getPublicInfo()
        waitFor { PublicInfoManager.getLanguage() != null }
        val settings = Robolectric.buildActivity(OTCSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.activity_otc_setting_change_launch).performClick()
        val choose = Robolectric.buildActivity(OTCChooseLanguageActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.rv_language)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Picking the row at position 1 must select zh_CN and close the chooser.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("zh_CN", LanguageUtil.getSelectLanguage())
        assertTrue(choose.isFinishing)
        // The language is set back to en_US, since other assertions in these tests compare English
        // texts.
        LanguageUtil.saveLanguage("en_US")

        settings.findViewById<View>(R.id.activity_otc_setting_out).performClick()
        waitFor { (settings.supportFragmentManager.findFragmentByTag("TDialog") as TDialog?)?.view != null }
        settings.supportFragmentManager.findFragmentByTag("TDialog")!!.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { settings.isFinishing })
        // Logging out must end every server session of this user.
        assertFalse(ExchangeServer.state.sessions.values.any { it.user === user })
    }

    @Test
    fun securityCentreGoesBack() {
        val centre = Robolectric.buildActivity(OTCSecurityCenterActivity::class.java).setup().get()
        centre.findViewById<View>(R.id.ib_back).performClick()
        assertTrue(centre.isFinishing)
    }

    companion object {
        /**
         * Shared by all tests in the class and bumped once per setup, so mobile numbers and ad ids
         * never repeat within a run.
         */
        var counter = 0
    }
}
