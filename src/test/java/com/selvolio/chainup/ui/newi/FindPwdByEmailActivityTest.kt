/*
 * Drives password recovery by email through three screens against the stub exchange server. The
 * phone recovery screen's menu opens the email screen, step one checks the address, step two sends
 * and checks a code, and the password screen stores the new password. Each screen is built from
 * the Intent the previous one started, which next() waits for. Snackbar messages are read by
 * searching the window's view tree for the snackbar layout.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.support.design.widget.Snackbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindPwdByEmailActivityTest {

    private fun next(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields a newly started
        // screen once; wrapping the poll in assertTrue fails the test if no screen starts.
        assertTrue(waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null })
        return intent!!
    }

    @Test
    fun byEmailFromThePhoneScreenThenTheNewPassword() {
        ExchangeServer.start()
        val state = ExchangeServer.state
        // The user has only an email, with an empty country and mobile.
        val u = state.register("", "", "mail120@example.com", "oldpass11")
        val byPhone = Robolectric.buildActivity(FindPwdByPhoneActivity::class.java).setup().get()
        byPhone.findViewById<View>(R.id.tv_menu).performClick()
        val step1 = Robolectric.buildActivity(FindPwdByEmailActivity::class.java, next()).setup().get()
        // Tapping next with no email entered must show the missing-email snackbar.
        step1.findViewById<TextView>(R.id.btn_next).performClick()
        assertTrue(waitFor { snackText(step1) == step1.getString(R.string.toast_no_email) })
        step1.findViewById<ComItemView>(R.id.cv_email).etInput.setText("mail120@example.com")
        step1.findViewById<TextView>(R.id.btn_next).performClick()
        // The same activity class serves as step two, told apart only by the intent that step one
        // started.
        val step2 = Robolectric.buildActivity(FindPwdByEmailActivity::class.java, next()).setup().get()
        val code = step2.findViewById<ViewGroup>(R.id.cv_verification_code)
        code.getChildAt(1).performClick()
        // The server writes codes on another thread, so the read is made while holding the lock on
        // the state object.
        assertTrue(waitFor { synchronized(state) { state.lastCode("mail120@example.com") != null } })
        (code.getChildAt(0) as TextView).text = if (state.lastCode("mail120@example.com") == "000000") "111111" else "000000"
        step2.findViewById<TextView>(R.id.btn_next).performClick()
        assertTrue(waitFor { snackText(step2) == "Wrong verification code" })
        (code.getChildAt(0) as TextView).text = state.lastCode("mail120@example.com")
        step2.findViewById<TextView>(R.id.btn_next).performClick()
        val setting = Robolectric.buildActivity(PwdSettingActivity::class.java, next()).setup().get()
        setting.findViewById<ComItemView>(R.id.cv_new_pwd).etInput.setText("newpass66")
        setting.findViewById<ComItemView>(R.id.cv_confirm_pwd).etInput.setText("newpass66")
        setting.findViewById<TextView>(R.id.btn_confirm).performClick()
        // Success is checked on the server's user object rather than on the screen.
        assertTrue(waitFor { u.password == "newpass66" })
    }

    private fun snackText(activity: android.app.Activity): String? {
        val root = activity.window.decorView as ViewGroup
        return findSnack(root)?.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
    }

    /**
     * Depth-first search that returns the first Snackbar layout it meets, or null when the tree
     * has none.
     */
    private fun findSnack(v: View): View? {
        if (v is Snackbar.SnackbarLayout) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findSnack(v.getChildAt(i))?.let { return it }
        return null
    }
}
