package com.selvolio.chainup

import android.os.Looper
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.JsonObject
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds, for at most about five seconds; tells whether it held. */
fun waitFor(done: () -> Boolean): Boolean {
    for (i in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

private class Ignore<T> : NetObserver<T>() {
    override fun onHandleSuccess(t: T) {}
}

/**
 * Registers a new user by phone with the stand-in's issued codes and logs in through the app's own
 * calls (password, then the SMS step), keeping the token and the user data as the app does.
 */
fun registerAndLogIn(mobile: String): ExchangeState.User {
    ExchangeServer.start()
    val state = ExchangeServer.state
    val client = HttpClient.instance
    client.token = null
    client.sendMobileCode("86", mobile, 1, "").blockingSubscribe(Ignore())
    client.regMobile("86", mobile, "secret-1", state.lastCode(mobile)!!, "").blockingSubscribe(Ignore())
    val login = object : NetObserver<JsonObject>() {
        var token = ""
        override fun onHandleSuccess(t: JsonObject?) {
            token = t!!.get("token").asString
        }
    }
    client.login(mobile, "secret-1", "", "", "").blockingSubscribe(login)
    client.token = login.token
    client.sendMobileCode(operationType = 2, token = login.token).blockingSubscribe(Ignore())
    client.confirmLogin(state.lastCode(mobile)!!, "2").blockingSubscribe(Ignore())
    LoginManager.getInstance().token = login.token
    client.getUserInfo().blockingSubscribe(object : NetObserver<UserInfoData>() {
        override fun onHandleSuccess(t: UserInfoData?) {
            LoginManager.getInstance().saveUserData(t)
        }
    })
    return state.userByAccount(mobile)!!
}

/**
 * Starts the stand-in with the parts that its setting chainup.open names (e.g. "otc"; null for its
 * default, both) and lets the app's public info follow, as a start with that setting has it.
 */
fun startWithOpenParts(open: String?) {
    if (open == null) System.clearProperty(ExchangeServer.OPEN_PROPERTY) else System.setProperty(ExchangeServer.OPEN_PROPERTY, open)
    val state = ExchangeServer.start().state
    PublicInfoManager.getPublicInfo()
    waitFor { PublicInfoManager.isOTCOpen() == (state.otcOpen == "1") && PublicInfoManager.isContractOpen() == (state.contractOpen == "1") }
}

/** The main screen, started with the asset tab shown, on that tab (the last) once its pages are made. */
fun mainScreenOnAssetTab(): ActivityController<NewMainActivity> {
    val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
    val tabs = controller.get().findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container)
    tabs.setCurrentItem(tabs.childCount - 1, true)
    waitFor { controller.get().assetFragment.fragments.isNotEmpty() }
    return controller
}
