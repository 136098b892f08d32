/*
 * Shows the guide layout with a fingerprint hint and starts fingerprint authentication as soon as
 * the screen is created. Results arrive as messages on the handler: success saves the enabled flag
 * through LoginManager and closes the screen, an error closes it, and any other message code is
 * ignored. The skip button closes at once, and onDestroy cancels the shared signal so the sensor
 * stops listening once the screen is gone.
 */
package com.selvolio.chainup.ui.newi.revision

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.support.v4.os.CancellationSignal
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * 开启指纹登录：等待指纹验证（AuthCallBack 把结果发到 handler），成功后记下已开启。
 */
class FingerprintActivity : NewBaseActivity() {

    companion object {
        const val MSG_AUTH_SUCCESS = 100
        const val MSG_AUTH_FAILED = 101
        const val MSG_AUTH_ERROR = 102
        const val MSG_AUTH_HELP = 103
    }

    private val cancellationSignal = CancellationSignal()

    /**
     * The handler is bound to the main thread's looper because it is created with the activity.
     * MSG_AUTH_FAILED and MSG_AUTH_HELP fall through the when, which leaves the screen open for
     * another try.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_AUTH_SUCCESS -> {
                    LoginManager.getInstance().saveFingerprint(1)
                    finish()
                }
                MSG_AUTH_ERROR -> finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the gesture guide layout; btn_set only carries the hint text here and gets no
        // click listener.
        setContentView(R.layout.activity_guide_gesture_pwd)
        findViewById<TextView>(R.id.btn_set).text = getString(R.string.fingerprint_hint)
        findViewById<TextView>(R.id.btn_skip).setOnClickListener { finish() }
        // Passes a null crypto object, flags 0 and a null handler; the same cancellationSignal is
        // cancelled later in onDestroy.
        FingerprintManagerCompat.from(this).authenticate(null, 0, cancellationSignal, AuthCallBack(handler), null)
    }

    override fun onDestroy() {
        cancellationSignal.cancel()
        super.onDestroy()
    }
}
