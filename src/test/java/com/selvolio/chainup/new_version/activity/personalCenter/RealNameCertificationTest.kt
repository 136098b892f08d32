/*
 * Walks real-name certification from end to end in Robolectric. A user registered and logged in
 * through ExchangeServer's state opens the form from PersonalInfoActivity, types a name and
 * certificate number, and moves on to the photo screen. Three camera photos are supplied by faking
 * the camera result, the form is submitted, and the result screen opens. The certify helper runs
 * this whole path and returns the user with the result activity. The two tests therefore differ
 * only in the certificate number and in what they expect: certified with authLevel 1, or refused
 * with authLevel 2 and a reason.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.TextViewAddEditTextView
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.dialog.CameraControlDialogFragment
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RealNameCertificationTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    private fun login(mobile: String): ExchangeState.User {
        val state = ExchangeServer.state
        val u = state.register("86", mobile, "", "secret-1")
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        LoginManager.getInstance().saveUserData(HttpClient.instance.getUserInfo().blockingFirst().data)
        return u
    }

    /**
     * Takes the next started intent, checks that it targets the given screen and returns it, so
     * the caller can build that screen from the same intent and its extras.
     */
    private fun next(from: Activity, screen: Class<out Activity>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    /**
     * The field is a compound view: its first EditText child is filled in, and first() throws if
     * there is no EditText child.
     */
    private fun type(view: TextViewAddEditTextView, text: String) {
        (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<EditText>().first().setText(text)
    }

    private fun certify(mobile: String, certNumber: String): Pair<ExchangeState.User, RealNameCertificaionSuccessActivity> {
        val u = login(mobile)
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        info.findViewById<TextView>(R.id.v_real_name).performClick()
        val form = Robolectric.buildActivity(RealNameCertificationActivity::class.java,
                next(info, RealNameCertificationActivity::class.java)).setup().get()
        type(form.findViewById(R.id.tet_name), "Ann Lee")
        type(form.findViewById(R.id.tet_id_number), certNumber)
        form.findViewById<CommonlyUsedButton>(R.id.cub_next).performClick()

        val photos = Robolectric.buildActivity(RealNameCertificaionDownloadImgActivity::class.java,
                next(form, RealNameCertificaionDownloadImgActivity::class.java)).setup().get()
        val submit = photos.findViewById<CommonlyUsedButton>(R.id.cub_submit)
        // Submitting before any photo is chosen must show the refusal toast; the same button is
        // clicked again once all three photos are set.
        submit.performClick()
        assertEquals("Upload all three photos", ShadowToast.getTextOfLatestToast())
        for ((i, id) in listOf(R.id.iv_first, R.id.iv_second, R.id.iv_third).withIndex()) {
            photos.findViewById<ImageView>(id).performClick()
            // Idling the main looper lets the dialog fragment shown by the click be added, so
            // findFragmentByTag can find it by its "camera" tag.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = photos.supportFragmentManager.findFragmentByTag("camera") as CameraControlDialogFragment
            dialog.view!!.findViewById<TextView>(R.id.tv_camera).performClick()
            val camera = shadowOf(photos).nextStartedActivityForResult
            assertEquals(ImageTools.REQUEST_CAMERA, camera.requestCode)
            // receiveResult hands the activity a RESULT_OK result for the camera request, with a
            // 4x4 bitmap in the data extra.
            shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK,
                    Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            // Polls until slot i of imgPaths is non-empty, so the three photos must fill slots 0,
            // 1 and 2 in the order the images are clicked.
            assertTrue(waitFor { photos.imgPaths[i].isNotEmpty() })
        }
        submit.performClick()
        // The test waits for the photo screen to finish before it reads the intent that screen
        // started.
        assertTrue(waitFor { photos.isFinishing })
        val result = Robolectric.buildActivity(RealNameCertificaionSuccessActivity::class.java,
                next(photos, RealNameCertificaionSuccessActivity::class.java)).setup().get()
        return u to result
    }

    @Test
    fun certificationWithItsThreePhotosIsSubmittedAndPasses() {
        val (u, result) = certify("13988880001", "ID12345678")
        assertTrue(waitFor { result.findViewById<TextView>(R.id.tv_status).text.toString() == "Certified" })
        assertEquals("Ann Lee", u.realName)
        // Besides the server's user, LoginManager's stored copy of the user info must also show
        // the level of 1.
        assertEquals(1, LoginManager.getInstance().userInfoData.authLevel)
    }

    @Test
    fun aBadCertificateNumberIsRefusedWithItsReason() {
        val (u, result) = certify("13988880002", "12")
        assertTrue(waitFor { result.findViewById<TextView>(R.id.tv_status).text.toString() == "Refused" })
        // A refused number leaves the server's user at authLevel 2, and the screen shows the
        // refusal reason.
        assertEquals(2, u.authLevel)
        assertEquals("The certificate number is not valid", result.findViewById<TextView>(R.id.tv_reason).text.toString())
    }
}
