/*
 * Walks the login, registration, password recovery, country-code and logout screens against the
 * test exchange server, reading its codes, sessions, registrations and users directly to fetch
 * sent codes and check the results. The local waitFor polls a condition for up to ten seconds,
 * running the main looper between tries, and fails the test on timeout. opened waits until the app
 * starts a given screen and builds that screen from the started intent. The helpers chain:
 * openLogin reaches the login screen through LoginManager.checkLogin, logIn passes the
 * security-code dialog and ends on the gesture-password guide, and both register and recover
 * finish through logIn.
 */
package com.selvolio.chainup.ui.newi.revision

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.ui.activity.SelectAreaActivity
import com.selvolio.chainup.wedegit.ClearEditText
import com.selvolio.chainup.wedegit.MySideBar
import com.timmy.tdialog.TDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    /**
     * This is a getter, so each use reads ExchangeServer.state afresh instead of keeping the
     * instance seen when the test object was made.
     */
    private val state get() = ExchangeServer.state

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    /**
     * The condition is checked before each round. Each round idles the main looper so posted UI
     * work and callbacks run, then sleeps 20 ms, and the test fails once more than 10000 ms have
     * passed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until the app starts the given screen, and brings that screen up. */
    private fun <T : Activity> opened(cls: Class<T>): T {
        var intent: Intent? = null
        waitFor(cls.simpleName) {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var next = app.nextStartedActivity
            // Started intents are taken off the application's queue until one names cls. Any other
            // intents are dropped on the way, so a later opened call cannot find them.
            while (next != null && next.component?.className != cls.name) next = app.nextStartedActivity
            intent = next
            intent != null
        }
        // The screen is built from the app's own intent, so any extras put on it reach the new
        // activity.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun type(v: View, id: Int, text: String) = v.findViewById<TextView>(id).setText(text)

    private fun toastSays(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** The login screen as a screen that needs login opens it. */
    private fun openLogin(): LoginActivity {
        // A bare host activity asks for login; checkLogin must report that no one is logged in and
        // start the login screen, which opened then picks up.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(LoginManager.checkLogin(host, true))
        return opened(LoginActivity::class.java)
    }

    private fun securityDialog(activity: FragmentActivity): View {
        waitFor("security dialog") { (activity.supportFragmentManager.findFragmentByTag("TDialog") as TDialog?)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("TDialog")!!.view!!
    }

    /** Logs in on the login screen with the code the stand-in sends; true when the session is on. */
    private fun logIn(login: LoginActivity, account: String, password: String) {
        type(login.findViewById(R.id.psv_account), R.id.et_pwd, account)
        type(login.findViewById(R.id.psv_pwd), R.id.et_pwd, password)
        login.findViewById<View>(R.id.btn_login).performClick()
        val dialog = securityDialog(login)
        // The code held before sending lets the wait tell a freshly sent code from one left by an
        // earlier login of the same account; the check compares identity, so a new code with equal
        // text still counts.
        val before = state.codes[account]
        dialog.findViewById<View>(R.id.btn_send_code).performClick()
        waitFor("login code") { state.codes[account] != null && state.codes[account] !== before }
        type(dialog, R.id.et_input_code, state.lastCode(account)!!)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Login is complete once the gesture-password guide opens; only then are the login state
        // and the account checked.
        opened(GuideGesturePwdActivity::class.java)
        assertTrue(LoginManager.getInstance().isLogined)
        assertEquals(account, LoginManager.getInstance().loginInfo.account)
    }

    @Test
    fun logInWithPhoneOrEmailThroughTheSecondStep() {
        state.register("86", "13800000101", "", "abc12345")
        logIn(openLogin(), "13800000101", "abc12345")
        assertEquals("13800000101", LoginManager.getInstance().userInfoData.mobileNumber)
        // after a restart only LoginManager has the token: requests still carry it
        HttpClient.instance.token = null
        // A one-slot array takes the result out of the observer; blockingSubscribe has delivered
        // it by the time the call returns.
        val info = arrayOfNulls<UserInfoData>(1)
        HttpClient.instance.getUserInfo().blockingSubscribe(object : NetObserver<UserInfoData>() {
            override fun onHandleSuccess(t: UserInfoData?) {
                info[0] = t
            }
        })
        assertEquals("13800000101", info[0]?.mobileNumber)

        LoginManager.getInstance().clearLoginState()
        state.register("", "", "mail101@example.com", "abc12345")
        logIn(openLogin(), "mail101@example.com", "abc12345")
        assertEquals("mail101@example.com", LoginManager.getInstance().userInfoData.email)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
        state.register("86", "13800000102", "", "abc12345")
        val login = openLogin()
        // The session count is taken so the test can show that pressing login with an empty
        // password reaches no session on the server.
        val sessions = state.sessions.size
        type(login.findViewById(R.id.psv_account), R.id.et_pwd, "13800000102")
        login.findViewById<View>(R.id.btn_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With the password still empty the login button is not clickable, and the session count
        // stays the same.
        assertFalse(login.findViewById<View>(R.id.btn_login).isClickable)
        assertEquals(sessions, state.sessions.size)

        type(login.findViewById(R.id.psv_pwd), R.id.et_pwd, "wrong-pass1")
        login.findViewById<View>(R.id.btn_login).performClick()
        toastSays("Wrong account or password")
        assertNull(login.supportFragmentManager.findFragmentByTag("TDialog"))
        assertFalse(LoginManager.getInstance().isLogined)
    }

    @Test
    fun wrongSecondStepCodeKeepsTheUserOut() {
        state.register("86", "13800000103", "", "abc12345")
        val login = openLogin()
        type(login.findViewById(R.id.psv_account), R.id.et_pwd, "13800000103")
        type(login.findViewById(R.id.psv_pwd), R.id.et_pwd, "abc12345")
        login.findViewById<View>(R.id.btn_login).performClick()
        val dialog = securityDialog(login)
        dialog.findViewById<View>(R.id.btn_send_code).performClick()
        waitFor("login code") { state.lastCode("13800000103") != null }
        // Always types a code unlike the one sent: 111111 if the last code is 000000, otherwise
        // 000000.
        val wrong = if (state.lastCode("13800000103") == "000000") "111111" else "000000"
        type(dialog, R.id.et_input_code, wrong)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        toastSays("Wrong verification code")
        assertFalse(LoginManager.getInstance().isLogined)
    }

    /** The code screen sends a new code as it opens; its countdown starts once the code is out. */
    private fun codeSent(verify: Activity) =
            waitFor("countdown") { verify.findViewById<TextView>(R.id.btn_send_code).text.endsWith("s") }

    /** Registration from the login screen: account, the code the stand-in sent, password; then login. */
    private fun register(register: Activity, account: String) {
        type(register.findViewById(R.id.psv_account), R.id.et_pwd, account)
        register.findViewById<View>(R.id.btn_next).performClick()
        val verify = opened(VerifyCodeActivity::class.java)
        codeSent(verify)
        // Filling Super4EditText is enough to move on: the password screen opens with no button
        // press.
        verify.findViewById<Super4EditText>(R.id.set_code).setText(state.lastCode(account))
        val pwd = opened(PwdSetting4RegisterActivity::class.java)
        type(pwd.findViewById(R.id.psv_pwd), R.id.et_pwd, "pass1234")
        type(pwd.findViewById(R.id.psv_pwd2), R.id.et_pwd, "pass1234")
        pwd.findViewById<View>(R.id.btn_register).performClick()
        val login = opened(LoginActivity::class.java)
        // The server must hold the new password before logging in with it.
        assertEquals("pass1234", state.userByAccount(account)!!.password)
        logIn(login, account, "pass1234")
    }

    @Test
    fun registerByPhoneAndByEmail() {
        val login = openLogin()
        login.findViewById<View>(R.id.btn_register).performClick()
        val byPhone = opened(RegisterActivity::class.java)
        register(byPhone, "13800000104")

        LoginManager.getInstance().clearLoginState()
        openLogin().findViewById<View>(R.id.btn_register).performClick()
        val again = opened(RegisterActivity::class.java)
        // From the registration screen, the login button returns to a login screen, and the
        // other-register button on the same screen leads to registration by email.
        again.findViewById<View>(R.id.btn_login).performClick()
        opened(LoginActivity::class.java)
        again.findViewById<View>(R.id.btn_other_register).performClick()
        register(opened(RegisterByEmailActivity::class.java), "mail104@example.com")
    }

    @Test
    fun registrationRefusesMismatchedPasswordsAndABadEmail() {
        val byEmail = Robolectric.buildActivity(RegisterByEmailActivity::class.java).setup().get()
        type(byEmail.findViewById(R.id.psv_account), R.id.et_pwd, "not-an-address")
        byEmail.findViewById<View>(R.id.btn_next).performClick()
        toastSays(byEmail.getString(R.string.toast_email_error))
        // A malformed address is refused before anything reaches the server's registrations.
        assertFalse(state.registrations.containsKey("not-an-address"))

        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(register.findViewById(R.id.psv_account), R.id.et_pwd, "13800000105")
        register.findViewById<View>(R.id.btn_next).performClick()
        val verify = opened(VerifyCodeActivity::class.java)
        codeSent(verify)
        verify.findViewById<Super4EditText>(R.id.set_code).setText(state.lastCode("13800000105"))
        val pwd = opened(PwdSetting4RegisterActivity::class.java)
        type(pwd.findViewById(R.id.psv_pwd), R.id.et_pwd, "pass1234")
        type(pwd.findViewById(R.id.psv_pwd2), R.id.et_pwd, "pass5678")
        // Mismatched passwords are refused first; matching but too short ones are refused next,
        // with the hint_new_pass text as the toast.
        pwd.findViewById<View>(R.id.btn_register).performClick()
        toastSays(pwd.getString(R.string.toast_pass_inconsistent))
        type(pwd.findViewById(R.id.psv_pwd), R.id.et_pwd, "short")
        type(pwd.findViewById(R.id.psv_pwd2), R.id.et_pwd, "short")
        pwd.findViewById<View>(R.id.btn_register).performClick()
        toastSays(pwd.getString(R.string.hint_new_pass))
        // Neither refusal may create the user on the server.
        assertNull(state.userByAccount("13800000105"))
    }

    /** Password recovery from the login screen, then login with the new password. */
    private fun recover(account: String) {
        val login = openLogin()
        login.findViewById<View>(R.id.btn_forget_pwd).performClick()
        val find = opened(FindPwdActivity::class.java)
        type(find.findViewById(R.id.psv_account), R.id.et_pwd, account)
        find.findViewById<View>(R.id.btn_next).performClick()
        val dialog = securityDialog(find)
        dialog.findViewById<View>(R.id.btn_send_code).performClick()
        waitFor("reset code") { state.lastCode(account) != null }
        type(dialog, R.id.et_input_code, state.lastCode(account)!!)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val reset = opened(ResetPwdActivity::class.java)
        type(reset.findViewById(R.id.psv_1st), R.id.et_pwd, "newpass99")
        type(reset.findViewById(R.id.psv_2nd), R.id.et_pwd, "newpass99")
        reset.findViewById<View>(R.id.btn_next).performClick()
        logIn(opened(LoginActivity::class.java), account, "newpass99")
    }

    @Test
    fun recoverPasswordByPhoneAndByEmail() {
        state.register("86", "13800000106", "", "oldpass11")
        recover("13800000106")
        assertEquals("newpass99", state.userByAccount("13800000106")!!.password)
        LoginManager.getInstance().clearLoginState()
        state.register("", "", "mail106@example.com", "oldpass11")
        recover("mail106@example.com")
    }

    @Test
    fun recoveryRefusesAnUnknownAccountAndAWrongCode() {
        state.register("86", "13800000107", "", "oldpass11")
        val find = Robolectric.buildActivity(FindPwdActivity::class.java).setup().get()
        type(find.findViewById(R.id.psv_account), R.id.et_pwd, "13899999999")
        find.findViewById<View>(R.id.btn_next).performClick()
        toastSays("No such account")

        type(find.findViewById(R.id.psv_account), R.id.et_pwd, "13800000107")
        find.findViewById<View>(R.id.btn_next).performClick()
        val dialog = securityDialog(find)
        dialog.findViewById<View>(R.id.btn_send_code).performClick()
        waitFor("reset code") { state.lastCode("13800000107") != null }
        type(dialog, R.id.et_input_code, if (state.lastCode("13800000107") == "000000") "111111" else "000000")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        toastSays("Wrong verification code")
        assertEquals("oldpass11", state.userByAccount("13800000107")!!.password)
    }

    @Test
    fun recoveryOfACertifiedAccountAsksForItsCertificateNumber() {
        val u = state.register("86", "13800000109", "", "oldpass11")
        // An authLevel of 1 together with a certificate number makes recovery ask for that number
        // after the code step.
        u.authLevel = 1
        u.certificateNumber = "A1234567"
        val find = Robolectric.buildActivity(FindPwdActivity::class.java).setup().get()
        type(find.findViewById(R.id.psv_account), R.id.et_pwd, "13800000109")
        find.findViewById<View>(R.id.btn_next).performClick()
        val dialog = securityDialog(find)
        dialog.findViewById<View>(R.id.btn_send_code).performClick()
        waitFor("reset code") { state.lastCode("13800000109") != null }
        type(dialog, R.id.et_input_code, state.lastCode("13800000109")!!)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val verify = opened(FindPwd2verifyActivity::class.java)
        // For this account the Google code field stays hidden, so only the certificate number is
        // asked for.
        assertEquals(View.GONE, verify.findViewById<View>(R.id.psv_google_code).visibility)
        verify.findViewById<View>(R.id.btn_next).performClick()
        // An empty number is refused on the screen with toast_no_idcard, before a wrong one is
        // refused by the server.
        toastSays(verify.getString(R.string.toast_no_idcard))
        type(verify.findViewById(R.id.psv_id), R.id.et_pwd, "B7654321")
        verify.findViewById<View>(R.id.btn_next).performClick()
        toastSays("Wrong certificate number")
        type(verify.findViewById(R.id.psv_id), R.id.et_pwd, "A1234567")
        verify.findViewById<View>(R.id.btn_next).performClick()
        val reset = opened(ResetPwdActivity::class.java)
        type(reset.findViewById(R.id.psv_1st), R.id.et_pwd, "newpass77")
        type(reset.findViewById(R.id.psv_2nd), R.id.et_pwd, "newpass77")
        reset.findViewById<View>(R.id.btn_next).performClick()
        opened(LoginActivity::class.java)
        assertEquals("newpass77", u.password)
    }

    @Test
    fun chooseTheCountryCodeWithSearchAndSideBar() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val area = register.findViewById<PwdSetView>(R.id.psv_account).chooseAreaView!!
        area.performClick()
        val select = opened(SelectAreaActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recycler_view)
        // The server's country list has seven entries, and the side bar test depends on that exact
        // list.
        waitFor("country list") { list.adapter!!.itemCount == 7 }

        // Shrinking the list to 100 px keeps most rows off screen, so the jump made by the side
        // bar shows in findFirstVisibleItemPosition.
        list.layoutParams.height = 100
        list.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = select.findViewById<MySideBar>(R.id.my_side_bar)
        // The side bar is taken as 27 equal letter rows, and 6.5/27 of its height is the middle of
        // the seventh row, which the test treats as "G"; a height of 540 gives y = 130.
        val y = bar.height * (6.5f / 27) // "G"
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals("Germany", list.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<TextView>(R.id.tv_area_name).text)

        select.findViewById<ClearEditText>(R.id.et_search).setText("81")
        // Searching "81" must leave exactly one country.
        waitFor("search result") { list.adapter!!.itemCount == 1 }
        // The list is made taller again so that row 0 gets a view holder after the layout pass.
        list.layoutParams.height = 1000
        list.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        val japan = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+81", japan.findViewById<TextView>(R.id.tv_area_code).text)
        japan.performClick()
        assertTrue(select.isFinishing)
        // Picking a country closes the picker and writes its code into the register screen's area
        // view.
        assertEquals("+81", area.text)
    }

    @Test
    fun logOutEndsTheSessionAndLoginIsAskedAgain() {
        state.register("86", "13800000108", "", "abc12345")
        logIn(openLogin(), "13800000108", "abc12345")
        val token = LoginManager.getInstance().token
        assertNotNull(state.sessions[token])
        // The logout call must end the session on the server; its success callback clears the
        // local login state.
        HttpClient.instance.logout().blockingSubscribe(object : NetObserver<Any>() {
            override fun onHandleSuccess(t: Any?) {
                LoginManager.getInstance().clearLoginState()
            }
        })
        assertNull(state.sessions[token])
        assertFalse(LoginManager.getInstance().isLogined)
        // After logout, a screen that needs login asks for it again, which openLogin asserts.
        openLogin()
    }
}
