/*
 * Checks the identity certification screens against the test exchange server, whose user records
 * the tests read and set directly. logIn registers a fresh account, opens a session, hands its
 * token to LoginManager and HttpClient and saves the fetched user data, so it runs before any
 * screen is built. One test submits the form with three camera photos and expects the server to
 * store the name and authLevel 1. The other marks a user refused with authLevel 2 and follows the
 * result screen back to the form.
 */
package com.selvolio.chainup.ui.newi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifyActivityTest {

    private fun logIn(account: String): ExchangeState.User {
        ExchangeServer.start()
        val u = ExchangeServer.state.register("86", account, "", "abc12345")
        val token = ExchangeServer.state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)
        return u
    }

    @Test
    fun certificationSendsTheNameTheNumberAndThreePhotos() {
        val u = logIn("13800000140")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        verify.findViewById<EditText>(R.id.et_firstName).setText("Doe")
        verify.findViewById<EditText>(R.id.et_lastname).setText("Jane")
        verify.findViewById<EditText>(R.id.et_input_idCard).setText("A1234567")
        verify.findViewById<View>(R.id.btn_submit).performClick()
        // no photo yet: refused before anything is sent
        assertTrue(verify.findViewById<View>(R.id.btn_submit).isEnabled)
        for (i in 0..2) {
            // curIndex picks the photo slot that the next camera result fills; slot i must show up
            // in the i-th of firstImgPath, secondImgPath and thirdImgPath.
            verify.curIndex = i
            verify.imageTool!!.openCamera()
            // A 4x4 bitmap in the "data" extra is returned as the photo, answering the camera
            // launch just queued.
            val photo = Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
            shadowOf(verify).receiveResult(shadowOf(verify).nextStartedActivity, Activity.RESULT_OK, photo)
            assertTrue(waitFor { listOf(verify.firstImgPath, verify.secondImgPath, verify.thirdImgPath)[i].isNotEmpty() })
        }
        Thread.sleep(1000) // the submit button takes taps at least a second apart (Utils.isFastClick)
        verify.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(waitFor { verify.isFinishing })
        // The server joins the first and last name with nothing between them: "Doe" and "Jane"
        // give "DoeJane".
        assertEquals("DoeJane", u.realName)
        assertEquals(1, u.authLevel)
    }

    @Test
    fun aRefusedCertificationShowsTheServersReasonAndLeadsBackToTheForm() {
        val u = logIn("13800000141")
        // authLevel 2 is the refused state that the result screen gets from the server.
        u.authLevel = 2
        val result = Robolectric.buildActivity(VerifyResultActivity::class.java).setup().get()
        assertTrue(waitFor { result.findViewById<TextView>(R.id.tv_reason).text == "The certificate number is not valid" })
        result.findViewById<View>(R.id.btn_verify_again).performClick()
        assertEquals(VerifyActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertTrue(result.isFinishing)
    }
}
