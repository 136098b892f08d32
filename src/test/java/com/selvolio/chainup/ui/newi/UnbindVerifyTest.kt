/*
 * Drives the Google unbind screen against the test exchange server. A user with a bound Google
 * secret gets a session whose token goes to both LoginManager and HttpClient, then the screen
 * opens in GOOGLE_TYPE mode. A wrong SMS code must leave the screen open and the secret set. Both
 * right codes must close it, clear the secret and store googleStatus 0.
 */
package com.selvolio.chainup.ui.newi

import com.selvolio.chainup.waitFor
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnbindVerifyTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }


    @Test
    fun googleCodeIsUnboundWithBothCodesAndAWrongCodeIsRefused() {
        val state = ExchangeServer.state
        val u = state.register("86", "13966660001", "", "secret-1")
        state.bindGoogle(u)
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)

        val intent = Intent(RuntimeEnvironment.getApplication(), UnbindVerifyActivity::class.java)
                .putExtra(UnbindVerifyActivity.TYPE, UnbindVerifyActivity.GOOGLE_TYPE)
        val activity = Robolectric.buildActivity(UnbindVerifyActivity::class.java, intent).setup().get()
        val codeView = activity.findViewById<ComGetCodeView>(R.id.cv_verification_code)
        // The test treats child 1 of ComGetCodeView as its send button and child 0 as its input
        // field.
        codeView.getChildAt(1).performClick()
        assertTrue(waitFor { synchronized(state) { state.lastCode(u.mobile) != null } })
        val sms = codeView.getChildAt(0) as EditText
        val google = activity.findViewById<ComItemView>(R.id.cv_google_verify_code).etInput

        // Always types a code unlike the one sent: 111111 if the last code is 000000, otherwise
        // 000000.
        sms.setText(if (state.lastCode(u.mobile) == "000000") "111111" else "000000")
        google.setText(state.googleCode(u))
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        // The condition never holds, so this only lets time pass for the refusal to come back
        // before the checks.
        waitFor { false }
        assertFalse(activity.isFinishing)
        assertTrue(u.googleSecret.isNotEmpty())

        sms.setText(state.lastCode(u.mobile))
        google.setText(state.googleCode(u))
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { activity.isFinishing })
        assertTrue(u.googleSecret.isEmpty())
        assertEquals(0, LoginManager.getInstance().userInfoData.googleStatus)
    }
}
