/*
 * Collects real-name verification details on one screen: country dialing code, document type, real
 * name and document number. The name and number fields each store their text and enable the next
 * button only while both are non-empty. The document type comes from a bottom list dialog whose
 * position is mapped to credentials_type. The area arrives as a CountryInfo EventBus event, so the
 * activity subscribes in onCreate and unsubscribes in onDestroy. Pressing next hands all four
 * values to the image upload step and closes this screen.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.new_version.activity.TitleShowListener
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.PersonalCenterView
import com.selvolio.chainup.new_version.view.PwdSettingView
import com.selvolio.chainup.new_version.view.TextViewAddEditTextView
import com.selvolio.chainup.ui.activity.SelectAreaActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 实名认证填写信息页面
 */
class RealNameCertificationActivity : NewBaseActivity() {
    companion object {
        /**
         * Starts the screen with an explicit intent and no extras, so every field begins at its
         * default value.
         */
        fun enter(context: Context) {
            val intent = Intent()
            intent.setClass(context, RealNameCertificationActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Holds the last CountryInfo received; only areaInfo is read when moving on.
     */
    var areaBean: CountryInfo? = null
    var certificateDialog: TDialog? = null
    /**
     * Dialog position of the current document type, passed back to the dialog so it reopens on the
     * previous choice.
     */
    var certificateItem = 0
    /**
     * Used as is if no area event arrives before next is pressed.
     */
    var areaInfo = "+86"
    var certNum = ""      // 证件号码
    var realName = ""     // 真实姓名
    /**
     * Default 1 matches certificateItem 0, the ID card entry.
     */
    var credentials_type = 1 // 证件类型 ：1:身份证,   2: 护照,

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_certification)
        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setListener(object : TitleShowListener {
            override fun TopAndBottom(status: Boolean) {
                val mTitleLayout = findViewById<PersonalCenterView>(R.id.title_layout)
                mTitleLayout?.slidingShowTitle(status)
            }
        })

        // Disabled at start because realName and certNum both start empty.
        findViewById<CommonlyUsedButton>(R.id.cub_next)?.isEnable(false)

        initView()
        setOnclick()
    }

    fun initView() {
        findViewById<PwdSettingView>(R.id.pws_view)?.setOnTextListener(object : PwdSettingView.OnTextListener {
            override fun showText(text: String): String {
                return text
            }

            override fun onclickImage() {
                // No result is read from this launch; the chosen area comes back through
                // onEvent4Area.
                startActivity(Intent(this@RealNameCertificationActivity, SelectAreaActivity::class.java))
            }

            override fun returnItem(item: Int) {
            }
        })
        findViewById<PwdSettingView>(R.id.pws_certificate_type_view)?.setOnTextListener(object : PwdSettingView.OnTextListener {
            override fun showText(text: String): String {
                return text
            }

            override fun onclickImage() {
                // List order fixes the mapping below: position 0 is the ID card label, position 1
                // is the passport label.
                certificateDialog = NewDialogUtils.showBottomListDialog(this@RealNameCertificationActivity, arrayListOf<String>(getString(R.string.idcard), getString(R.string.passport)), certificateItem, object : NewDialogUtils.DialogOnclickListener {
                    override fun clickItem(data: ArrayList<String>, item: Int) {

                        certificateItem = item
                        // For example, choosing passport gives item 1 and credentials_type 2. Any
                        // other position leaves the type unchanged but still stores the index.
                        when (item) {
                            0 -> { //  1:身份证,2: 护照,
                                credentials_type = 1
                            }
                            1 -> {
                                credentials_type = 2
                            }
                        }
                        // Shows the chosen label in the type field before the dialog is closed.
                        findViewById<PwdSettingView>(R.id.pws_certificate_type_view)?.setEditText(data.get(item))
                        certificateDialog?.dismiss()
                    }

                })
            }

            override fun returnItem(item: Int) {
            }
        })
        findViewById<TextViewAddEditTextView>(R.id.tet_name)?.setListener(object : TextViewAddEditTextView.OnTextListener {
            override fun showText(text: String): String {
                // Each text listener saves its own field and then checks both. Entering a name
                // while the number is empty keeps next disabled.
                realName = text
                if (realName.length > 0 && certNum.length > 0) {
                    findViewById<CommonlyUsedButton>(R.id.cub_next)?.isEnable(true)
                } else {
                    findViewById<CommonlyUsedButton>(R.id.cub_next)?.isEnable(false)
                }
                return text
            }
        })
        findViewById<TextViewAddEditTextView>(R.id.tet_id_number)?.setListener(object : TextViewAddEditTextView.OnTextListener {
            override fun showText(text: String): String {
                // Mirrors the name listener, so clearing either field disables next again.
                certNum = text
                if (realName.length > 0 && certNum.length > 0) {
                    findViewById<CommonlyUsedButton>(R.id.cub_next)?.isEnable(true)
                } else {
                    findViewById<CommonlyUsedButton>(R.id.cub_next)?.isEnable(false)
                }
                return text
            }
        })
    }

    fun setOnclick() {
        findViewById<CommonlyUsedButton>(R.id.cub_next)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // Sends the current field values to the next step. finish removes this screen, so
                // going back from the next step does not return here.
                RealNameCertificaionDownloadImgActivity.enter2(this@RealNameCertificationActivity, areaInfo, certNum, realName, credentials_type)
                finish()
            }
        })
    }

    /**
     * 选择国家区号code
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaBean = area
        // Replaces the default dialing code with the chosen one.
        areaInfo = area.dialingCode
        Log.d(TAG, "==========area:====${area.toString()}")
        // A device language of "zh" shows the Chinese country name; any other language shows the
        // English name.
        if (Locale.getDefault().language.contentEquals("zh")) {
            findViewById<PwdSettingView>(R.id.pws_view)?.setEditText(area.cnName.toString())
        } else {
            findViewById<PwdSettingView>(R.id.pws_view)?.setEditText(area.enName.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so a destroyed activity no longer receives area
        // events.
        EventBus.getDefault().unregister(this)
    }
}
