/*
 * Drives the account page in Robolectric after logging in directly through ExchangeServer's state.
 * The test registers a user, opens a session and gives its token to both LoginManager and
 * HttpClient. It then loads the user info into LoginManager, and only after that builds
 * PersonalCenterActivity, so the page reads that stored user. Finally it checks the shown account
 * and last-login text, and that each row's click starts the expected screen.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.AboutActivity
import com.selvolio.chainup.ui.newi.HelpCenterActivity
import com.selvolio.chainup.ui.newi.MailActivity
import com.selvolio.chainup.ui.newi.NoticeActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest {

    /**
     * Runs before every test, so the server is started before any request is made.
     */
    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    @Test
    fun accountPageShowsTheUserAndOpensEachAccountScreen() {
        val state = ExchangeServer.state
        val u = state.register("86", "13977779001", "", "secret-1")
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        // The same token is set on LoginManager and on HttpClient; getUserInfo on the next line is
        // sent through HttpClient.
        HttpClient.instance.token = token
        // blockingFirst waits for the user info, so it is saved before the activity is built.
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)

        val centre = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        assertEquals(u.mobile, centre.findViewById<TextView>(R.id.tv_account).text.toString())
        assertEquals("Last login: None", centre.findViewById<TextView>(R.id.tv_last_login_time).text.toString())
        // Each pair maps a row id to the activity its click should start. nextStartedActivity
        // removes the intents one at a time, so each check sees only the click just made.
        for ((id, screen) in listOf(R.id.v_account_state to PersonalInfoActivity::class.java,
                R.id.v_safety_setting to SafetySettingActivity::class.java, R.id.v_mail to MailActivity::class.java,
                R.id.v_notice to NoticeActivity::class.java, R.id.v_help_center to HelpCenterActivity::class.java,
                R.id.v_about to AboutActivity::class.java)) {
            centre.findViewById<TextView>(id).performClick()
            assertEquals(screen.name, shadowOf(centre).nextStartedActivity.component!!.className)
        }
    }
}
