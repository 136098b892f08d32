package com.selvolio.chainup.ui.newi

import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shows the kept user info at once, then the server's, which is kept in turn, when it answers.
 */
fun showUserInfo(show: (UserInfoData) -> Unit) {
    LoginManager.getInstance().userInfoData?.let(show)
    HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(t: UserInfoData?) {
                    if (t == null) return
                    LoginManager.getInstance().saveUserData(t)
                    show(t)
                }
            })
}
