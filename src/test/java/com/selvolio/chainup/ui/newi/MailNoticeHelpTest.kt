/*
 * Tests the notice list, the inner browser reached from it, the mail box with its type filter, and
 * the help centre against the stub exchange server, which is started before each test. rows()
 * measures and lays out a list at 1080 by 1920 and returns the child views it created, so only
 * rows that fit on that screen can be clicked. Each check waits for the list to load from the
 * server before reading rows.
 */
package com.selvolio.chainup.ui.newi

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.activity.FeedbackActivity
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.NewsListActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailNoticeHelpTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    /**
     * Lays the list out before reading its children; without layout childCount is zero.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun noticeOpensInTheInnerBrowserAndTheNewsListIsReached() {
        val activity = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_notice)
        // Loading is complete when the adapter holds as many items as the server has notices.
        assertTrue(waitFor { list.adapter!!.itemCount == ExchangeServer.state.notices.size })
        val row = rows(list)[0]
        assertEquals(ExchangeServer.state.notices[0].second, row.findViewById<TextView>(R.id.tv_notice_title).text.toString())
        row.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(InnerBrowserActivity::class.java.name, browser.component!!.className)
        // The URL is exactly the server's base URL plus notice/ and the first notice's id.
        assertEquals(ExchangeServer.baseUrl + "notice/${ExchangeServer.state.notices[0].first}", browser.getStringExtra("url"))
        // The news link on the notice screen opens the news list.
        activity.findViewById<TextView>(R.id.tv_news).performClick()
        assertEquals(NewsListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backInTheNoticeBrowserClosesOnlyTheBrowser() {
        val activity = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_notice)
        assertTrue(waitFor { list.adapter!!.itemCount > 0 })
        rows(list)[0].performClick()
        // The browser is built from the intent the notice tap started, so it gets the same URL.
        val browser = Robolectric.buildActivity(InnerBrowserActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Back in the browser is checked only through the browser finishing.
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun mailListsTheUsersMessagesByType() {
        val state = ExchangeServer.state
        // The user is logged in by a session made in the server state, with no login screen.
        val u = state.register("86", "13999990001", "", "secret-1")
        // Adds a message of type 3 on top of what registration already created.
        state.message(u, 3, "Phone number bound")
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token

        val activity = Robolectric.buildActivity(MailActivity::class.java).setup().get()
        val mail = activity.findViewById<RecyclerView>(R.id.rv_mail)
        // The registration welcome plus the added message make two items.
        assertTrue(waitFor { mail.adapter!!.itemCount == 2 })
        // Row 0 is the added message, so the newest message comes first.
        val newest = rows(mail)[0]
        assertEquals("Phone number bound", newest.findViewById<TextView>(R.id.tv_content).text.toString())
        // Type 3 is labelled Security messages.
        assertEquals("Security messages", newest.findViewById<TextView>(R.id.tv_type_title).text.toString())

        val types = activity.findViewById<RecyclerView>(R.id.rv_msg_type)
        // The System type is located by its label rather than by its position.
        val system = rows(types).first { it.findViewById<TextView>(R.id.tv_msg_type).text == "System" }
        system.performClick()
        // Filtering by System leaves one item, the welcome message that names the user's account.
        assertTrue(waitFor { mail.adapter!!.itemCount == 1 })
        assertEquals("Welcome, ${u.account}", rows(mail)[0].findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun helpArticleOpensUnderTheHelpCentreAndFeedbackIsReached() {
        val activity = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_help_center)
        // Each help article is a triple whose third value is the last path segment of its URL.
        assertTrue(waitFor { list.adapter!!.itemCount == ExchangeServer.state.helpArticles.size })
        // The second row is tapped and its URL checked against the second article.
        rows(list)[1].performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(InnerBrowserActivity::class.java.name, browser.component!!.className)
        assertTrue(browser.getStringExtra("url")!!.endsWith("/" + ExchangeServer.state.helpArticles[1].third))
        // The feedback link in the help centre opens the feedback screen.
        activity.findViewById<TextView>(R.id.tv_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
