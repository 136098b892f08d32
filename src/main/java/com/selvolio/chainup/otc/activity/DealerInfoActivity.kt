/*
 * Shows an OTC dealer's profile for the user id passed in the launch intent, and lets the viewer
 * add or remove that dealer as a contact. onCreate reads the id and wires the clicks. Each
 * onResume, when logged in, fetches the profile, and its success callback fills the views through
 * initView. The focus button flips selectFocus, then sends an add or remove request. Success
 * callbacks swap the icon, and error callbacks flip the flag back, so initView, the click handler
 * and all four callbacks share that one flag.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dealer_info.*

class DealerInfoActivity : NewBaseActivity() {

    // The getter is exposed to Java as getDealerUserId; the id stays 0 when the intent carries no
    // extra.
    @get:JvmName("getDealerUserId")
    var userId = 0
    // After initView this is true exactly when identity is 1; before the first load it is true, so
    // an early tap sends a remove request.
    var selectFocus = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_info)
        if (intent != null) {
            // Falls back to 0 when DEALER_USERID is absent, and that 0 is then sent in every
            // request.
            userId = intent.getIntExtra(DEALER_USERID, 0)
        }
         setSelectOnclick()
    }

    fun setSelectOnclick() {

        ib_back.setOnClickListener {
            finish()
        }
        activity_dealer_focus.setOnClickListener {
            // The flag flips before the request is sent, and the icon changes only in the success
            // callbacks. If a request fails, the flag flips back and the icon does not change.
            selectFocus = !selectFocus
            if (selectFocus) {
                userContacts4OTC(userId.toString())
            } else {
                userContactsReomve4OTC(userId.toString())
            }
        }
    }

    fun initView(t: UserInfo4OTC) {
        // On the viewer's own profile the focus button is hidden, but selectFocus is still set
        // below.
        if (userId == LoginManager.getInstance().userInfoData.id) {
            activity_dealer_focus.visibility = View.GONE
        } else {

            activity_dealer_focus.visibility = View.VISIBLE
            // An identity other than 1 or 2 leaves whatever icon the button already shows.
            if (t.identity == 1){

                activity_dealer_focus.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_dealer_unfocus))
            }else if (t.identity == 2){

                activity_dealer_focus.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_dealer_focus))
            }
        }
        // Example: identity 1 gives true, so the next tap flips it to false and sends the remove
        // request.
        selectFocus = t.identity == 1
        tv_otc_nickname.text = t.otcNickName
        tv_register_time.text =
                getString(R.string.otc_reg_time) + DateUtils.longToString("yyyy-MM-dd", t.registerTime)
        tv_complainNum.text = t.complainNum.toString()
        tv_all_order.text = t.completeOrders.toString()
        tv_done_order.text = t.completeOrders.toString()
        tv_sucComplainNum.text = t.sucComplainNum.toString()
        // The average paid time is divided by 60 * 1000 before divForDown with 2, then the minute
        // label is appended.
        tv_sucComplainNum_rate.text = BigDecimalUtils.divForDown(
            (t.otcOrderAvePaidTime / (60 * 1000)).toString(),
            2
        ).toString() + getString(R.string.otc_min)
        // Example: a trustScore of 0.05 gives (1 - 0.05) * 100 = 95, passed with 0 and shown with
        // a trailing "%".
        tv_order_rate.text = BigDecimalUtils.divForDown(
            ((1.toDouble() - t.trustScore) * 100).toString(),
            0
        ).toString() + "%"


        // Only status 1 shows the mobile badge and its title; any other value hides both.
        if (t.mobileAuthStatus == 1) {
            iv_mobile_auth_status.visibility = View.VISIBLE
            iv_mobile_auth_status_title.visibility = View.VISIBLE
        } else {
            iv_mobile_auth_status.visibility = View.GONE
            iv_mobile_auth_status_title.visibility = View.GONE
        }

        // Only authLevel 1 shows the verification badge and its text.
        if (t.authLevel == 1) {
            iv_auth_status.visibility = View.VISIBLE
            iv_auth_status_content.visibility = View.VISIBLE
        } else {
            iv_auth_status.visibility = View.GONE
            iv_auth_status_content.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            // Refetching on every resume refreshes the profile after returning from another
            // screen; logged-out viewers keep the layout defaults.
            getDealerInfo4OTC(userId)
        }
    }
    //获取详情
    fun getDealerInfo4OTC(userId: Int) {
        // The request runs on the io scheduler, and results arrive on the main thread, where
        // initView touches the views.
        HttpClient.instance.getUserIdInfo4OTC(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfo4OTC?>() {
                override fun onHandleSuccess(userInfo4OTC: UserInfo4OTC?) {
                    // A null body leaves every view as it was.
                    if (userInfo4OTC != null) {
                        initView(userInfo4OTC)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    fun userContacts4OTC(otherUid: String) {
        HttpClient.instance.userContacts4OTC(otherUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
                override fun onHandleSuccess(any: Any?) {
                    // Shows the same icon that initView uses for identity 1.
                    activity_dealer_focus.setImageDrawable(ContextCompat.getDrawable(this@DealerInfoActivity, R.mipmap.icon_dealer_unfocus))
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // Reverts the flip made by the click, so the flag again matches the unchanged
                    // icon.
                    selectFocus = !selectFocus
                    ToastUtils.showToast(msg)
                }
            })
    }

    fun userContactsReomve4OTC(otherUid: String) {
        HttpClient.instance.userContactsReomve4OTC(otherUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
                override fun onHandleSuccess(any: Any?) {
                    // Shows the same icon that initView uses for identity 2.
                    activity_dealer_focus.setImageDrawable(ContextCompat.getDrawable(this@DealerInfoActivity, R.mipmap.icon_dealer_focus))
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // Undoes the click's flip after a failed remove request.
                    selectFocus = !selectFocus
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        /**
         * Stores the id under DEALER_USERID, which onCreate reads back.
         */
        fun enter2(context: Context, userId: Int) {
            val intent = Intent(context, DealerInfoActivity::class.java)
            intent.putExtra(DEALER_USERID, userId)
            context.startActivity(intent)
        }
    }
}
