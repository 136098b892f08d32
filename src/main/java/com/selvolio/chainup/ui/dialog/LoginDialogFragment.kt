/*
 * A full-screen, bottom-aligned dialog fragment asks for the login password, checks it with the
 * server and, on success, runs the gesture-password step before closing. onCreateDialog builds the
 * dialog by hand. It wires the close icon, the login button and the back key. Requests run on the
 * io scheduler, deliver results on the main thread and are bound to the fragment lifecycle. The
 * close icon, back key and successful responses all go through the overridden dismiss, which
 * notifies the registered LoginDialogListener.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.BitmapUtils
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.UIUtils
import com.selvolio.chainup.wedegit.ClearEditText
import com.selvolio.chainup.wedegit.gesture.GestureEditActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginDialogFragment : RxDialogFragment() {
    var mListener: LoginDialogListener? = null
    fun setLoginDialogListener(listener: LoginDialogListener) {
        mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = this.activity?.layoutInflater?.inflate(R.layout.fragment_login_dialog, null)

        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }

        // The password is trimmed before the StringUtils.checkPass format check. If the check
        // fails, a toast is shown and no request is sent. The field is then read and trimmed again
        // for the request.
        view?.findViewById<Button>(R.id.btn_login)?.setOnClickListener {
            var pass = view.findViewById<ClearEditText>(R.id.et_pass).text.toString()
            if (!StringUtils.checkPass(pass.trim())) {
                UIUtils.showToast(getString(R.string.toast_pass_format_error))
                return@setOnClickListener
            }
            checkLoginPass(view.findViewById<ClearEditText>(R.id.et_pass).text.toString().trim())
        }
        var dialog = Dialog(activity,R.style.LoginDialogStyle)
        dialog.setContentView(view)
        dialog.show()
        // Back calls the fragment's dismiss so the listener is told. Returning false leaves the
        // key unconsumed, so the dialog still gets its own back handling.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
            }
            return@setOnKeyListener false
        }
        var window = dialog.window
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        // The window background is the bitmap returned by BitmapUtils.getBlurBackgroundDrawer for
        // the activity, wrapped as a drawable with this fragment's resources.
        window.setBackgroundDrawable(BitmapDrawable(resources, BitmapUtils.getBlurBackgroundDrawer(activity)))
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.dimAmount = 0.8f
        window.attributes = lp
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds pass to the windows
        // behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        return dialog
    }


    /**
     * Only success is handled here, and anything else is left to NetObserver. loginSuccess runs
     * before dismiss, so the gesture step has started by the time the listener hears
     * loginFinished.
     */
    private fun checkLoginPass(loginPass: String) {
        HttpClient.getInstance().checkLoginPass(loginPass).bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<String>() {
                    override fun onHandleSuccess(checkPass: String?) {
                        loginSuccess()
                        dismiss()
                    }

                })
    }

    /**
     * On success, the JsonObject is asserted non-null and stored through handleLoginData. The same
     * gesture and dismiss steps as the password check then follow.
     */
    private fun loginByMobile(country: String, mobile: String, password: String) {
        HttpClient.getInstance().login(country, mobile, password).bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {

                    override fun onHandleSuccess(loginData: JsonObject?) {
                        handleLoginData(loginData!!)
                        loginSuccess()
                        dismiss()
                    }
                })
    }

    /**
     * Same flow as loginByMobile, with the email address in place of country and mobile.
     */
    private fun loginByEmail(email: String, password: String) {
        HttpClient.getInstance().loginByEmail(email, password).bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {

                    override fun onHandleSuccess(loginData: JsonObject?) {
                        handleLoginData(loginData!!)
                        loginSuccess()
                        dismiss()
                    }
                })
    }

    /**
     * If no gesture password is stored, GestureEditActivity is opened to set one, and nothing
     * starts if the context is null. Otherwise the stored gesture password is overwritten with an
     * empty string.
     */
    fun loginSuccess() {
        if (TextUtils.isEmpty(LoginManager.getInstance(context).gesturePass)) {
            context?.startActivity(Intent(context, GestureEditActivity::class.java))
        } else {
            LoginManager.getInstance(context).saveGesturePass("")
        }

    }

    /**
     * If "token" or "expire" is missing, get returns null and the as-call throws. The token is
     * stored in LoginManager and is also set on the HttpClient instance.
     */
    private fun handleLoginData(loginData: JsonObject) {
        var token = loginData.get("token").asString
        var expireTime = loginData.get("expire").asLong
        LoginManager.getInstance(context).setToken(token)
        LoginManager.getInstance(context).setExpireTime(expireTime)
        HttpClient.getInstance().token = token
    }

    /**
     * The listener is called after each dismiss, whether or not a login succeeded.
     */
    override fun dismiss() {
        super.dismiss()
        mListener?.loginFinished()
    }

    interface LoginDialogListener {
        fun loginFinished()
    }


}
