/*
 * Lets the user set up a gesture password or a fingerprint login after signing in, or skip.
 * newIntent both builds and starts the screen with the type and password extras. onCreate reads
 * the type, defaulting to 1, and the set button opens FingerprintActivity for 2 and
 * GestureEditActivity for any other value.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.wedegit.gesture.GestureEditActivity

/**
 * 登录后引导设置手势密码（type 1）或指纹（type 2）；可跳过。
 */
class GuideGesturePwdActivity : NewBaseActivity() {

    companion object {
        const val TYPE = "type"
        const val PWD = "pwd"
        const val HAND_PWD = "hand_pwd"

        fun newIntent(context: Context, type: Int, pwd: String, handPwd: String = "") {
            val intent = Intent(context, GuideGesturePwdActivity::class.java)
            intent.putExtra(TYPE, type)
            intent.putExtra(PWD, pwd)
            intent.putExtra(HAND_PWD, handPwd)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_gesture_pwd)
        val type = intent.getIntExtra(TYPE, 1)
        findViewById<TextView>(R.id.btn_set).setOnClickListener {
            // finish() after starting the next screen, so pressing back does not return to this
            // guide.
            startActivity(Intent(this, if (type == 2) FingerprintActivity::class.java else GestureEditActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.btn_skip).setOnClickListener { finish() }
    }
}
