/*
 * Tests the feedback, invite link, about and news list screens against the stub exchange server,
 * which is started before each test. login() registers a user, opens a session directly in the
 * server state, hands the token to both LoginManager and HttpClient, and caches the user info
 * fetched over HTTP so that screens reading LoginManager find it. layOut gives a RecyclerView a
 * fixed size so that it creates row views that can be clicked.
 */
package com.selvolio.chainup.ui.newi

import com.selvolio.chainup.waitFor
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AboutUSBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.activity.FeedbackActivity
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.NewsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }


    /**
     * The session is created in the server state with LOGIN_DONE, so no login screen is involved.
     */
    private fun login(mobile: String): ExchangeState.User {
        val state = ExchangeServer.state
        val u = state.register("86", mobile, "", "secret-1")
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // blockingFirst fetches the user info on the test thread before any screen is opened.
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)
        return u
    }

    /**
     * Without an exact measure and layout the list has no child views; 1080 by 1920 is enough for
     * the first rows.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun feedbackIsRefusedWhenEmptyAndSentWithText() {
        login("13955550001")
        val state = ExchangeServer.state
        // The count taken beforehand shows that an empty submit adds no feedback entry.
        val before = state.feedback.size
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btn_submit).performClick()
        // The looper is drained so that the refusal toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast())
        assertEquals(before, state.feedback.size)

        activity.findViewById<EditText>(R.id.et_feedback).setText("Charts load slowly")
        // The counter shows the typed length out of 100; Charts load slowly has 18 characters,
        // hence 18/100.
        assertEquals("18/100", activity.findViewById<TextView>(R.id.tv_quantity).text.toString())
        activity.findViewById<Button>(R.id.btn_submit).performClick()
        // A successful submit closes the screen, and the text is recorded as the server's latest
        // feedback.
        assertTrue(waitFor { activity.isFinishing })
        assertEquals("Charts load slowly", state.feedback.last())
    }

    @Test
    fun inviteLinkIsShownAndCopied() {
        val u = login("13955550002")
        val activity = Robolectric.buildActivity(InviteLinkActivity::class.java).setup().get()
        val url = LoginManager.getInstance().userInfoData.inviteUrl
        // The invite URL comes from the cached user info and must end with the user's invite code.
        assertTrue(url.endsWith(u.inviteCode))
        assertEquals("Invite link: $url", activity.findViewById<TextView>(R.id.tv_address).text.toString())
        activity.findViewById<Button>(R.id.btn_copy_address).performClick()
        // Copying puts the URL into the first clip item on the system clipboard.
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals(url, clip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aboutPageListsTheVersionAndTheServerEntries() {
        // No login is needed here; the rows come from the server once the adapter is set.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_about)
        assertTrue(waitFor { list.adapter != null })
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseQuickAdapter<AboutUSBean, *>).data
        // Both the titles and their order are checked: Version first, then Exchange.
        assertEquals(listOf("Version", "Exchange"), rows.map { it.title })
    }

    @Test
    fun newsListOpensTheTappedItemInTheInnerBrowser() {
        val activity = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is set once the server answers, and rows exist only when it has items.
        assertTrue(waitFor { list.adapter != null && list.adapter!!.itemCount > 0 })
        layOut(list)
        val row = list.getChildAt(0)
        // Each notice is a pair whose second value is the title shown in the row.
        assertEquals(ExchangeServer.state.notices[0].second, row.findViewById<TextView>(R.id.tv_title).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InnerBrowserActivity::class.java.name, next.component!!.className)
        // The browser URL ends with notice/ followed by the notice's first value, its id.
        assertTrue(next.getStringExtra("url")!!.endsWith("notice/${ExchangeServer.state.notices[0].first}"))
        // Opening an item leaves the news list open underneath.
        assertFalse(activity.isFinishing)
    }
}
