/*
 * Tests the login and registration screens against the stub exchange server. A correct password
 * leads to a dialog where the emailed or texted code completes the login, for both a phone account
 * and an email account. Empty fields create no session, a wrong password shows the server's
 * message, and registration by phone succeeds only once the terms box is checked, after which the
 * login screen is started. login() fills the fields and taps login without waiting, and find()
 * collects matching views of a tree in depth-first order.
 */
package com.selvolio.chainup.ui.newi

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.ui.activity.SelectAreaActivity
import com.selvolio.chainup.ui.dialog.ComDialog
import com.selvolio.chainup.ui.newi.revision.LoginActivity
import com.selvolio.chainup.waitFor
import com.selvolio.chainup.wedegit.ClearEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewLoginActivityTest {

    /**
     * A getter, so each use reads whatever state the server holds after start().
     */
    private val state get() = ExchangeServer.state

    private fun login(account: String, password: String): NewLoginActivity {
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        login.findViewById<ComItemView>(R.id.cv_phone).etInput.setText(account)
        login.findViewById<ComItemView>(R.id.cv_pwd).etInput.setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    /**
     * Returns every view of the class in depth-first order, a matching view before its children,
     * so index 0 is the first match and last() the deepest one at the end of the tree.
     */
    private fun <T : View> find(v: View, cls: Class<T>): List<T> =
            if (cls.isInstance(v)) listOf(cls.cast(v)!!)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it), cls) } else emptyList()

    @Test
    fun logInByPhoneAndByEmailThroughTheSentCode() {
        ExchangeServer.start()
        state.register("86", "13800000130", "", "abc12345")
        state.register("", "", "mail130@example.com", "abc12345")
        for (account in listOf("13800000130", "mail130@example.com")) {
            // Clearing the login state lets the second account start logged out after the first
            // has logged in.
            LoginManager.getInstance().clearLoginState()
            // The previous code entry is kept so that the wait below needs a new entry, compared
            // by identity, rather than one left from earlier.
            val before = state.codes[account]
            val login = login(account, "abc12345")
            assertTrue(waitFor { ShadowDialog.getLatestDialog() is ComDialog && state.codes[account] != null && state.codes[account] !== before })
            val dialog = ShadowDialog.getLatestDialog()!!
            val root = dialog.window!!.decorView
            // The first EditText in the dialog takes the code, and the last Button found is tapped
            // to confirm.
            find(root, EditText::class.java)[0].setText(state.lastCode(account))
            find(root, Button::class.java).last().performClick()
            // Login is done when the screen closes and the server marks the session for
            // LoginManager's token as active.
            assertTrue(waitFor { login.isFinishing && state.sessions[LoginManager.getInstance().token]?.active == true })
            assertEquals(account, LoginManager.getInstance().loginInfo.account)
        }
    }

    @Test
    fun emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() {
        ExchangeServer.start()
        state.register("86", "13800000131", "", "abc12345")
        // Session count before the attempts; neither an empty field nor a wrong password may add a
        // session.
        val sessions = state.sessions.size
        login("", "abc12345")
        login("13800000131", "")
        // Checked right after the taps, with no wait, so the empty-field checks have to refuse on
        // the spot.
        assertEquals(sessions, state.sessions.size)
        login("13800000131", "wrong-pass1")
        // The toast carries the server's own message for a wrong password.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Wrong account or password" })
        assertEquals(sessions, state.sessions.size)
    }

    @Test
    fun registerByPhoneThenLoginIsAsked() {
        ExchangeServer.start()
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_now_register).performClick()
        // The register link starts the registration screen, which is built from that intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val register = Robolectric.buildActivity(NewRegisterActivity::class.java, intent).setup().get()
        register.findViewById<ComItemView>(R.id.cv_phone).etInput.setText("13800000132")
        val code = register.findViewById<ComGetCodeView>(R.id.cv_verification_code)
        code.getChildAt(1).performClick()
        // The server writes codes on another thread, so the read is made while holding the lock on
        // the state object.
        assertTrue(waitFor { synchronized(state) { state.lastCode("13800000132") != null } })
        (code.getChildAt(0) as TextView).text = state.lastCode("13800000132")
        register.findViewById<ComItemView>(R.id.cv_pwd).etInput.setText("pass1234")
        register.findViewById<ComItemView>(R.id.cv_confirm_pwd).etInput.setText("pass1234")
        register.findViewById<View>(R.id.btn_register).performClick()
        // With the terms box unchecked no user is created; this is checked right after the tap.
        assertEquals(null, state.userByAccount("13800000132"))
        register.findViewById<android.widget.CheckBox>(R.id.cb_terms).isChecked = true
        register.findViewById<View>(R.id.btn_register).performClick()
        assertTrue(waitFor { register.isFinishing })
        assertEquals("pass1234", state.userByAccount("13800000132")!!.password)
        // After registering, the screen closes and the revision LoginActivity is started.
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
