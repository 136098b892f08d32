/*
 * Tests the personal info and security screens against the stub exchange server, which is started
 * before each test. login() registers a user with a mobile, an email or both, opens a session in
 * the server state, shares its token with LoginManager and HttpClient, and caches the user info.
 * Screens are reached through open(), which taps a row and builds the activity it started.
 * sendCode taps a widget's send button and returns the code the server recorded, wrong() gives a
 * different six-digit code, and refused() waits for the server's wrong-code toast. Results are
 * checked on the server's user objects.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecuritySettingsTest {

    /**
     * A getter, so each use reads whatever state the server holds after start().
     */
    private val state get() = ExchangeServer.state

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    /**
     * Either mobile or email may be empty, which decides what the screens show and which codes
     * they ask for.
     */
    private fun login(mobile: String, email: String): ExchangeState.User {
        val u = state.register("86", mobile, email, "secret-1")
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // Screens that read the cached user info find the account only after this save.
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)
        return u
    }

    /** Clicks the view and opens the screen it started. */
    private fun <T : Activity> open(from: Activity, id: Int, screen: Class<T>): T {
        from.findViewById<TextView>(id).performClick()
        val intent = shadowOf(from).nextStartedActivity
        // The started screen's class is checked before the activity is built, so a wrong target
        // fails here.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Child 1 of the widget is its send button; the code is read while holding the lock on the
     * state object because the server writes it on another thread.
     */
    private fun sendCode(codeView: ComGetCodeView, target: String): String {
        codeView.getChildAt(1).performClick()
        assertTrue(waitFor { synchronized(state) { state.lastCode(target) != null } })
        return state.lastCode(target)!!
    }

    /**
     * 000000 gives 111111, and any other code gives 000000, so the result never matches.
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    /**
     * Returns whether the toast appeared in time, and the caller asserts on it.
     */
    private fun refused(): Boolean = waitFor { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }

    @Test
    fun personalInfoAndSecuritySettingsShowTheAccount() {
        val u = login("13977770001", "")
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        // The account text fills in only after the screen loads it from the server.
        assertTrue(waitFor { info.findViewById<TextView>(R.id.tv_account).text.toString() == u.mobile })
        assertEquals("UID: ${u.id}", info.findViewById<TextView>(R.id.tv_uid).text.toString())
        assertEquals("Not certified", info.findViewById<TextView>(R.id.tv_real_name).text.toString())

        val safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        assertTrue(waitFor { safety.findViewById<TextView>(R.id.tv_phone).text.toString() == u.mobile })
        assertEquals("Not bound", safety.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals("Not bound", safety.findViewById<TextView>(R.id.tv_google).text.toString())
        // For a phone user the mobile check row reads On, while the unbound email and Google rows
        // read Not bound.
        assertEquals("On", safety.findViewById<TextView>(R.id.tv_mobile_check).text.toString())
    }

    @Test
    fun phoneAndEmailAreBoundWithTheirCodesAndAWrongCodeIsRefused() {
        // An email-only user binds a phone and needs only the SMS code sent to the new number.
        val byEmail = login("", "bind1@example.com")
        var safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        var bind = open(safety, R.id.v_phone, BindPhoneOrEmailActivity::class.java)
        bind.findViewById<ComItemView>(R.id.cv_account).etInput.setText("13977770002")
        val sms = bind.findViewById<ComGetCodeView>(R.id.cv_sms_code)
        val code = sendCode(sms, "13977770002")
        (sms.getChildAt(0) as EditText).setText(wrong(code))
        bind.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(refused())
        // The refused attempt leaves the user's mobile empty.
        assertEquals("", byEmail.mobile)
        (sms.getChildAt(0) as EditText).setText(code)
        bind.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { bind.isFinishing })
        assertEquals("13977770002", byEmail.mobile)

        // A phone-only user binding an email needs both the new email's code and an SMS code sent
        // to the existing mobile.
        val byPhone = login("13977770003", "")
        safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        bind = open(safety, R.id.v_email, BindPhoneOrEmailActivity::class.java)
        bind.findViewById<ComItemView>(R.id.cv_account).etInput.setText("bind3@example.com")
        val mail = bind.findViewById<ComGetCodeView>(R.id.cv_email_code)
        (mail.getChildAt(0) as EditText).setText(sendCode(mail, "bind3@example.com"))
        // On this screen the SMS widget checks the current mobile, not the new address.
        val check = bind.findViewById<ComGetCodeView>(R.id.cv_sms_code)
        (check.getChildAt(0) as EditText).setText(sendCode(check, byPhone.mobile))
        bind.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { bind.isFinishing })
        assertEquals("bind3@example.com", byPhone.email)
    }

    @Test
    fun phoneAndEmailAreChangedWithOldAndNewCodesAndAWrongOldCodeIsRefused() {
        val u = login("13977770004", "change4@example.com")
        val safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        // Changing the phone needs a code for the current mobile and a code for the new number.
        var change = open(safety, R.id.v_phone, ChangeMobileOrEmailActivity::class.java)
        val original = change.findViewById<ComGetCodeView>(R.id.cv_original_code)
        val code = sendCode(original, u.mobile)
        (original.getChildAt(0) as EditText).setText(wrong(code))
        change.findViewById<ComItemView>(R.id.cv_new_account).etInput.setText("13977770005")
        val new = change.findViewById<ComGetCodeView>(R.id.cv_new_code)
        (new.getChildAt(0) as EditText).setText(sendCode(new, "13977770005"))
        // The new number's code is right but the old one is wrong, and that alone makes the server
        // refuse.
        change.findViewById<Button>(R.id.btn_next).performClick()
        assertTrue(refused())
        assertEquals("13977770004", u.mobile)

        (original.getChildAt(0) as EditText).setText(code)
        change.findViewById<Button>(R.id.btn_next).performClick()
        assertTrue(waitFor { change.isFinishing })
        assertEquals("13977770005", u.mobile)

        // The same safety screen opens the email change, which asks for the old email's code, the
        // new email's code and an SMS code to the mobile.
        change = open(safety, R.id.v_email, ChangeMobileOrEmailActivity::class.java)
        val oldMail = change.findViewById<ComGetCodeView>(R.id.cv_original_code)
        (oldMail.getChildAt(0) as EditText).setText(sendCode(oldMail, u.email))
        change.findViewById<ComItemView>(R.id.cv_new_account).etInput.setText("change5@example.com")
        val newMail = change.findViewById<ComGetCodeView>(R.id.cv_new_code)
        (newMail.getChildAt(0) as EditText).setText(sendCode(newMail, "change5@example.com"))
        val sms = change.findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
        (sms.getChildAt(0) as EditText).setText(sendCode(sms, u.mobile))
        change.findViewById<Button>(R.id.btn_next).performClick()
        assertTrue(waitFor { change.isFinishing })
        assertEquals("change5@example.com", u.email)
    }

    @Test
    fun loginPasswordIsChangedAndAWrongOldPasswordIsRefused() {
        val u = login("13977770006", "")
        val safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        val setting = open(safety, R.id.v_login_pwd, PwdSettingActivity::class.java)
        // The user registered with secret-1, so secret-2 is a wrong original password.
        setting.findViewById<ComItemView>(R.id.cv_original_pwd).etInput.setText("secret-2")
        setting.findViewById<ComItemView>(R.id.cv_new_pwd).etInput.setText("newpass12")
        setting.findViewById<ComItemView>(R.id.cv_confirm_pwd).etInput.setText("newpass12")
        val sms = setting.findViewById<ComGetCodeView>(R.id.cv_verification_code)
        (sms.getChildAt(0) as EditText).setText(sendCode(sms, u.mobile))
        setting.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Wrong password" })
        // A wrong original password leaves the screen open and the stored password unchanged, even
        // with a valid SMS code.
        assertFalse(setting.isFinishing)
        assertEquals("secret-1", u.password)

        // Only the original password is corrected; the new passwords and the SMS code stay in
        // their fields.
        setting.findViewById<ComItemView>(R.id.cv_original_pwd).etInput.setText("secret-1")
        setting.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { setting.isFinishing })
        assertEquals("newpass12", u.password)
    }

    @Test
    fun anEmailOnlyUserChangesTheLoginPasswordWithoutACode() {
        // With no mobile, the change goes through on the original and new passwords alone, with no
        // code entered.
        val u = login("", "pwd7@example.com")
        val safety = Robolectric.buildActivity(SafetySettingActivity::class.java).setup().get()
        val setting = open(safety, R.id.v_login_pwd, PwdSettingActivity::class.java)
        setting.findViewById<ComItemView>(R.id.cv_original_pwd).etInput.setText("secret-1")
        setting.findViewById<ComItemView>(R.id.cv_new_pwd).etInput.setText("newpass12")
        setting.findViewById<ComItemView>(R.id.cv_confirm_pwd).etInput.setText("newpass12")
        setting.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { setting.isFinishing })
        assertEquals("newpass12", u.password)
    }
}
