/*
 * Drives password recovery by phone against the stub exchange server. Step one takes the number,
 * step two sends and checks the code, and the password screen stores the new password and then
 * closes. Each screen is built from the intent its predecessor started. The local waitFor fails
 * with a named reason after ten seconds instead of returning false.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindPwdByPhoneActivityTest {

    /**
     * Drains the main looper before each sleep, so answers that have been posted back are
     * delivered before the condition is checked again.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            // fail throws, which ends the test with the name of the step that never completed.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun next(): Intent {
        var intent: Intent? = null
        // Each read consumes the started intent, so every call returns the next screen.
        waitFor("next screen") { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun twoStepsByPhoneThenTheNewPassword() {
        ExchangeServer.start()
        val state = ExchangeServer.state
        // The user is registered with country 86 and no email, so recovery has to go through the
        // phone.
        val u = state.register("86", "13800000110", "", "oldpass11")
        val step1 = Robolectric.buildActivity(FindPwdByPhoneActivity::class.java).setup().get()
        step1.findViewById<ComItemView>(R.id.cv_phone).etInput.setText("13800000110")
        step1.findViewById<TextView>(R.id.btn_next).performClick()
        // Step two is the same activity class, built from the intent that step one started.
        val step2 = Robolectric.buildActivity(FindPwdByPhoneActivity::class.java, next()).setup().get()
        val code = step2.findViewById<ViewGroup>(R.id.cv_verification_code)
        // Child 1 of the code widget is its send button.
        code.getChildAt(1).performClick()
        waitFor("code") { state.lastCode("13800000110") != null }
        (code.getChildAt(0) as TextView).text = state.lastCode("13800000110")
        step2.findViewById<TextView>(R.id.btn_next).performClick()
        val setting = Robolectric.buildActivity(PwdSettingActivity::class.java, next()).setup().get()
        setting.findViewById<ComItemView>(R.id.cv_new_pwd).etInput.setText("newpass55")
        setting.findViewById<ComItemView>(R.id.cv_confirm_pwd).etInput.setText("newpass55")
        setting.findViewById<TextView>(R.id.btn_confirm).performClick()
        waitFor("new password") { u.password == "newpass55" }
        // The new password is checked first; closing the screen is awaited separately so that a
        // timeout names which step failed.
        waitFor("screen closed") { setting.isFinishing }
        assertEquals("newpass55", u.password)
    }
}
