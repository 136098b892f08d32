/*
 * Builds the account screen, which shows either a logged-out panel or the user's name and UID,
 * plus menu entries that open other screens, dialogs or a support chat. onActivityCreated attaches
 * every click handler once. onResume runs on each return to the screen: it switches the panels by
 * login state, reloads the logo and, when logged in, fetches user info whose result fills the name
 * and UID views. Entries tied to the user's own data first call LoginManager.checkLogin and stop
 * when it returns false. The two bottom list dialogs are kept in fields so their item callbacks
 * can dismiss them.
 */
package com.selvolio.chainup.otc.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.sobot.chat.SobotApi
import com.sobot.chat.api.model.Information
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.ui.newi.revision.RegisterActivity as NewVersionRegisterActivity
import com.selvolio.chainup.new_version.activity.personalCenter.PersonalCenterActivity
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.activity.BlackListActivity
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.ui.newi.HelpCenterActivity
import com.selvolio.chainup.ui.newi.MailActivity
import com.selvolio.chainup.ui.newi.NoticeActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_otc_account.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OTCAccountFragment.newFragment] factory method to
 * create an instance of this fragment.
 *
 */
class OTCAccountFragment : Fragment() {
    private var param1: String? = null
    /**
     * Read with getInt, so it is 0 rather than null when the arguments exist but lack ARG_PARAM2.
     */
    private var param2: Int? = null
    private var userId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otc_account, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getInt(ARG_PARAM2)
        }
    }

    /**
     * Handlers are attached here, after onCreateView has inflated the layout, because the
     * synthetic view properties look views up in that inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSelectOnclick()
    }

    override fun onResume() {
        super.onResume()
        // The check repeats on every resume, so returning from login or logout updates both panels
        // and triggers a new user-info request.
        if (LoginManager.getInstance().isLogined) {
            v_logout.setVisibility(View.GONE)
            fragment_otc_account_user_layout.setVisibility(View.VISIBLE)
            getDealerInfo4OTC()
        } else {
            v_logout.setVisibility(View.VISIBLE)
            fragment_otc_account_user_layout.setVisibility(View.GONE)
        }
        // The logo loads whatever the login state is.
        val userCenterLogo = PublicInfoManager.appLogos.userCenterLogo
        Glide.with(this).load(userCenterLogo).into(iv_account_logo)
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either case shows the no-nickname
     * text. The UID is read from LoginManager's cached user data, not from t, so it prints "UID:
     * null" when nothing is cached.
     */
    fun initView(t: UserInfo4OTC) {
        if (TextUtils.isEmpty(t.otcNickName)) {
            fragment_otc_account_user_name?.let {
                fragment_otc_account_user_name?.setText(StringUtils.getString(R.string.otc_no_nickname))
            }
        } else {
            fragment_otc_account_user_name?.let {
                fragment_otc_account_user_name?.setText(t.otcNickName)
            }
        }

        fragment_otc_account_user_id?.let {
            fragment_otc_account_user_id?.setText("UID: ${LoginManager.getInstance().userInfoData?.id}")
        }
    }

    /**
     * This is the overload getDealerInfo4OTC calls with the fetched data. It follows the same
     * rules as the UserInfo4OTC version: a placeholder name for a null or empty nickname, and the
     * UID taken from the cache.
     */
    fun initView(t: UserInfoData) {
        if (TextUtils.isEmpty(t.nickName)) {
            fragment_otc_account_user_name?.let {
                fragment_otc_account_user_name?.setText(StringUtils.getString(R.string.otc_no_nickname))
            }
        } else {
            fragment_otc_account_user_name?.let {
                fragment_otc_account_user_name?.setText(t.nickName)
            }
        }

        fragment_otc_account_user_id?.let {
            fragment_otc_account_user_id?.setText("UID: ${LoginManager.getInstance().userInfoData?.id}")
        }
    }


    fun setSelectOnclick() {
        btn_login.setOnClickListener {
            PersonalCenterActivity.enter2(activity!!)
        }

        btn_register.setOnClickListener {
            NewVersionRegisterActivity.enter2(activity!!)
        }

        fragment_otc_account_my_assets.setOnClickListener {
            if (!LoginManager.checkLogin(this@OTCAccountFragment.context, true)) {
                return@setOnClickListener
            }
            MyAssetActivity.newIntent(context!!)
        }
        // The OTC menu's visibility is decided only here, once per activity creation, not on each
        // resume.
        if (PublicInfoManager.isOTCOpen()) {
            ll_menu_otc.setVisibility(View.VISIBLE)
        } else {
            ll_menu_otc.setVisibility(View.GONE)
        }

        fragment_otc_account_blocked_list.setOnClickListener {
            if (!LoginManager.checkLogin(this@OTCAccountFragment.context, true)) {
                return@setOnClickListener
            }
            BlackListActivity.enter2(context!!)
        }

        fragment_otc_account_payment_type.setOnClickListener {
            if (!LoginManager.checkLogin(this@OTCAccountFragment.context, true)) {
                return@setOnClickListener
            }
            val userInfoData = LoginManager.getInstance().userInfoData
            // An example: authLevel 1 with isCapitalPwordSet 0 shows the set-password toast.
            // Authentication level 1 with the password set opens the payment methods. Any other
            // level, or no cached user, shows the certification toast.
            if (userInfoData != null && userInfoData.getAuthLevel() == 1) {
                if (userInfoData.isCapitalPwordSet == 0) {
                    ToastUtils.showToast(this@OTCAccountFragment.context, getString(R.string.otc_please_set_pwd))
                    return@setOnClickListener
                }
                PaymentMethodActivity.enter2(context!!)
            } else {
                ToastUtils.showToast(this@OTCAccountFragment.context, getString(R.string.otc_please_cert))
            }
        }

        //个人中心
        v_personal_info.setOnClickListener {
            if (LoginManager.checkLogin(this@OTCAccountFragment.context,true)) {
                startActivity(Intent(activity, PersonalInfoActivity::class.java))
            }
        }

        //邮件
        v_mail.setOnClickListener {
            if (LoginManager.checkLogin(this@OTCAccountFragment.context,true)) {
                startActivity(Intent(activity, MailActivity::class.java))
            }
        }

        //公告
        v_notice.setOnClickListener {
            startActivity(Intent(activity, NoticeActivity::class.java))
        }

        //帮助中心
        v_help_center.setOnClickListener {
            startActivity(Intent(activity, HelpCenterActivity::class.java))
        }

        fragment_otc_account_security_center.setOnClickListener {
            if (!LoginManager.checkLogin(this@OTCAccountFragment, true)) {
                return@setOnClickListener
            }
            startActivity(Intent(activity, SafetySettingActivity::class.java))
        }
        // 白天黑夜切换
        fragment_otc_account_about_setting.setOnClickListener {
            // Passes 0 where the colour dialog below passes the stored colorType. The chosen item
            // goes to setBarColor, where 0 selects light mode and 1 dark mode for the status bar.
            tDialogheibai = NewDialogUtils.showBottomListDialog(this@OTCAccountFragment.context!!, arrayListOf( getString(R.string.customSetting_action_themeDay),getString(R.string.customSetting_action_themeNight)
            ),0, object : NewDialogUtils.DialogOnclickListener{
                override fun clickItem(data: ArrayList<String>, item: Int) {
                    setBarColor(item)
                    tDialogheibai?.dismiss()
                }
            })
        }
        fragment_otc_account_about_us.setOnClickListener {
            // The chosen position is stored directly as colorType, so the label order must match
            // the stored values: the first label is 0 and the second is 1.
            tDialog = NewDialogUtils.showBottomListDialog(this@OTCAccountFragment.context!!, arrayListOf("绿涨红跌","红涨绿跌"), PublicInfoManager.getInstance().colorType
                , object : NewDialogUtils.DialogOnclickListener{
                    override fun clickItem(data: ArrayList<String>, item: Int) {
                        PublicInfoManager.getInstance().colorType = item
                        tDialog?.dismiss()
                    }

                })
        }

        // Opens the support chat for a logged-in user. The chat's uid is the cached user id as
        // text, and its app key comes from the sobotAppKey string resource.
        aiv_service.setOnClickListener {
            if (!LoginManager.checkLogin(this@OTCAccountFragment, true)) {
                return@setOnClickListener
            }
            //启动客服系统
            val info = Information()
            info.setUseVoice( true)
            info.setUid( LoginManager.getInstance().getUserInfoData().getId().toString())
            info.setAppkey(ChainUpApp.appContext.getApplicationContext().getString(R.string.sobotAppKey))
            // These two SobotApi settings are applied before startSobotChat so that the session it
            // opens uses them.
            SobotApi.hideHistoryMsg(this@OTCAccountFragment.context, 0)
            SobotApi.setEvaluationCompletedExit(this@OTCAccountFragment.context, false)
            SobotApi.startSobotChat(this@OTCAccountFragment.context, info)
        }
    }
    /**
     * Holds the theme dialog so that its item callback can dismiss it; it is replaced each time
     * the entry is tapped.
     */
    var tDialogheibai :TDialog? = null
    /**
     * An index other than 0 or 1 leaves the status bar unchanged.
     */
    fun setBarColor(index: Int){
        when(index){
            0-> StatusBarUtil.setLightMode(activity)
            1-> StatusBarUtil.setDarkMode(activity)
        }
    }

    /**
     * Holds the up/down colour dialog so that its item callback can dismiss it.
     */
    var tDialog : TDialog? = null
    /**
     * The request runs on the io scheduler and its result is delivered on the main thread, because
     * both callbacks touch views. A successful response with a null body changes nothing. On
     * error, the base handler runs first, then the name falls back to the placeholder and the
     * server message is shown as a toast.
     */
    fun getDealerInfo4OTC() {
        HttpClient.instance
                .userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserInfoData>() {
                    override fun onHandleSuccess(t: UserInfoData?) {
                        t?.let { initView(it) }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // The ?. calls skip the update when the view lookup yields null, which can
                        // happen if the response arrives after the fragment's view is gone.
                        fragment_otc_account_user_name?.let {
                            fragment_otc_account_user_name?.setText((StringUtils.getString(R.string.otc_no_nickname)))
                        }
                        ToastUtils.showToast(msg)
                    }
                })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCAccountFragment.
         */
        fun newFragment(param1: String, param2: Int) =
                OTCAccountFragment().apply {
                    // The keys match the ones onCreate reads, so param1 and param2 come back into
                    // the fields there.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putInt(ARG_PARAM2, param2)
                    }
                }
    }
}
