/*
 * Shows the outcome of a failed identity check and lets the user start verification again. Each
 * time the screen resumes with a logged-in user, it fetches the user info off the main thread. It
 * then fills the result and reason text from that info and stores the record in LoginManager.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_verfify_result.*

class VerifyResultActivity : NewBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verfify_result)
        setContext(this)

        initClick()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the reason whenever the screen returns
        // to the foreground.
        if (LoginManager.getInstance().isLogined) {
            getUserInfo()
        }
    }

    private fun initClick() {
        btn_verify_again.setOnClickListener {
            startActivity(Intent(getContext(), VerifyActivity::class.java))
            // Finishing keeps this screen from remaining beneath VerifyActivity.
            finish()
        }
    }

    private fun getUserInfo() {
        HttpClient.instance.userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserInfoData>() {
                    override fun onHandleSuccess(userInfo: UserInfoData?) {
                        if (userInfo != null) {
                            // The result text is always the not-passed string; only the reason
                            // comes from the response, and a null body changes nothing.
                            tv_result.text = getString(R.string.certify_not_pass)
                            tv_reason.text = userInfo.notPassReason
                            Log.d(TAG, "=====userInfo:=====" + userInfo.toString())
                            LoginManager.getInstance().saveUserData(userInfo)

                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "=====userInfo:=====$msg")

                    }

                })
    }
}
