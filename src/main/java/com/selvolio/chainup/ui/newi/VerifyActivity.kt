/*
 * Collects the data for an identity check: a name, a certificate number, an area and three photos,
 * and then submits them with HttpClient.authVerify. onCreate registers for EventBus and asks for
 * storage permission, which creates imageTool. It then shows the ID-card layout and wires the
 * click handlers. Tapping a photo slot stores its index in curIndex and opens a gallery-or-camera
 * dialog. The picked image comes back through onActivityResult, which previews it and calls
 * uploadImg. On success, uploadImg stores the server filename into firstImgPath, secondImgPath or
 * thirdImgPath. Switching the credential type clears all three paths, so photos must be uploaded
 * again before submitting.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.activity.SelectAreaActivity
import com.selvolio.chainup.ui.dialog.ChangeCreadentialsListener
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_verify.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 身份认证页面
 */
class VerifyActivity : NewBaseActivity(),ChangeCreadentialsListener {
    /**
     * Left empty; credential type switching in this activity goes through showBottomDialog with
     * type 1.
     */
    override fun selectfrist() {
    }

    override fun selectSecond() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(this)
        setContentView(R.layout.activity_verify)
        // The guard matters because EventBus throws when the same subscriber registers twice.
        // onDestroy pairs this with unregister.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // imageTool is created only when storage permission is granted. If it is denied, imageTool
        // stays null, so the gallery, camera and onActivityResult calls made through ?. do
        // nothing.
        RxPermissions(this)
            .request("android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe( object : Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (aBoolean) {
                        Log.d(TAG, "---拿到权限---")
                        imageTool = ImageTools(this@VerifyActivity)
                    } else {
                        ToastUtils.showToast(getString(R.string.warn_storage_permission))
                    }
                }
            })
        // The ID-card layout is the starting state, matching the initial credentials_type of 1.
        initIDCardUI()
        initClickListener()
    }

    /**
     * The dialog lists fristText, secondTextUtils and a cancel entry; titleText is not passed to
     * it. The type sets the meaning of each position. For type 1, position 0 picks passport and
     * position 1 picks ID card. For type 2, position 0 opens the gallery and position 1 opens the
     * camera. Position 2 (cancel) matches no branch and does nothing.
     */
    fun showBottomDialog(
        titleText: String,
        fristText: String,
        secondTextUtils: String,
        type: Int
    ) {
        DialogUtil.showBottomDialog(
            this, listOf(fristText, secondTextUtils, getString(R.string.common_text_btnCancel)),
            object : DialogUtil.ConfirmListener {
                override fun click(pos: Int) {
                    when (pos) {
                        0 -> {
                            // Returns only when the activity is both finishing and destroyed.
                            if (isFinishing && isDestroyed)
                                return
                            when(type){
                                1 ->{
                                    tv_credentials_type.text = getString(R.string.passport)
                                    // Clearing the three paths drops photos uploaded for the
                                    // previous credential type, so submit rejects the form until
                                    // new ones are uploaded. initPassportUI then resets the
                                    // previews.
                                    credentials_type = 2
                                    firstImgPath = ""
                                    secondImgPath = ""
                                    thirdImgPath = ""
                                    initPassportUI()
                                }
                                2 ->{
                                    // The picked image returns through onActivityResult, which
                                    // reads curIndex to find the slot.
                                    imageTool?.openGallery()
                                }
                            }
                        }
                        1 -> {
                            if (isFinishing && isDestroyed)
                                return
                            when(type){
                                1 ->{
                                    tv_credentials_type.text = getString(R.string.idcard)
                                    // Mirrors the passport branch: type 1, cleared paths and the
                                    // ID-card titles and samples.
                                    credentials_type = 1
                                    firstImgPath = ""
                                    secondImgPath = ""
                                    thirdImgPath = ""
                                    initIDCardUI()
                                }
                                2 ->{
                                    openCamera()
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    private fun initClickListener() {
        tv_select_area.setOnClickListener {
            // Started without a request code. areaInfo and this label change only when
            // onEvent4Area receives a CountryInfo.
            startActivity(Intent(getContext(), SelectAreaActivity::class.java))
        }
        tv_credentials_type.setOnClickListener {
            showBottomDialog(getString(R.string.credentials_type), getString(R.string.passport), getString(R.string.idcard), 1)

        }


        cvv_first.setOnClickListener {
            // Slots map to indexes 0, 1 and 2, which showBottomMenu stores in curIndex for the
            // later image result.
            showBottomMenu(0)
        }

        cvv_second.setOnClickListener {
            showBottomMenu(1)
        }

        cvv_third.setOnClickListener {
            showBottomMenu(2)
        }

        btn_submit.setOnClickListener {
            // A false result from Utils.isFastClick drops the tap entirely.
            if (!Utils.isFastClick())
                return@setOnClickListener
            Log.d(
                TAG, "============1:" + firstImgPath + ",2 = " + secondImgPath + ",3 = " + thirdImgPath
            )
            // The text of et_firstName is checked as the last name and is placed first in the name
            // sent. et_lastname supplies the part appended after it.
            val lastname = et_firstName.text.toString().trim()
            if (TextUtils.isEmpty(lastname)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_lastname_empty),false)
                return@setOnClickListener
            }
            val firstname = et_lastname.text.toString().trim()
            if (TextUtils.isEmpty(firstname)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_firstname_empty),false)
                return@setOnClickListener
            }
            val certId = et_input_idCard.text.toString().trim()
            if (TextUtils.isEmpty(certId)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_certid_empty),false)
                return@setOnClickListener
            }
            // The three paths hold filenames returned by uploadImg, not local files. An empty one
            // means that slot has no successful upload since the last type switch, so its preview
            // is reset to the sample image.
            if (TextUtils.isEmpty(firstImgPath)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_first_pic_empty),false)
                cvv_first.ivImage.setImageResource(R.mipmap.ic_sample)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(secondImgPath)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_second_pic_empty),false)
                cvv_second.ivImage.setImageResource(R.mipmap.ic_sample)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(thirdImgPath)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.warn_third_pic_empty),false)
                cvv_third.ivImage.setImageResource(R.mipmap.ic_sample)
                return@setOnClickListener
            }
            // Disabled while the request runs so repeated taps send nothing more. Only the error
            // path re-enables it; success closes the screen.
            btn_submit.isEnabled = false
            HttpClient.instance
                .authVerify(areaInfo, credentials_type, certId, lastname + firstname,firstImgPath , secondImgPath, thirdImgPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(result: Any?) {
                        ViewUtils.showSnackBar(v_container,
                            getString(R.string.toast_cert_summit_suc),true)
                        val userInfoData = LoginManager.getInstance().userInfoData
                        // Writes authLevel 0 into the cached user data and saves it before
                        // finishing, so later reads from LoginManager get that value.
                        userInfoData.authLevel = 0
                        LoginManager.getInstance().saveUserData(userInfoData)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        btn_submit.isEnabled = true
                        Log.d(TAG, "======error:==" + code + ":msg+" + msg);
                        ViewUtils.showSnackBar(v_container, msg,true)
                    }
                })

        }
    }

    /**
     * Slot index (0 to 2) that the next picked image belongs to. It is shared by showBottomMenu,
     * onActivityResult and uploadImg.
     */
    var curIndex = 0
    private fun showBottomMenu(index: Int) {
        curIndex = index
        // Type 2 makes the dialog's first two options mean gallery and camera.
        showBottomDialog(getString(R.string.title), getString(R.string.subtitle_from_gallery), getString(R.string.subtitle_take_photo),2)
    }

    /**
     * 打开相机并拍照
     */
    private fun openCamera() {
        // Camera permission is requested on each camera choice. Even when it is granted, nothing
        // opens if imageTool is still null because storage permission was denied.
        RxPermissions(this)
            .request("android.permission.CAMERA")
            .subscribe( object : Consumer<Boolean> {
                override fun accept(aBoolean: Boolean) {
                    if (aBoolean) {
                        Log.d(TAG, "---拿到权限---")
                        imageTool?.openCamera()
                    } else {
                        ToastUtils.showToast(getString(R.string.warn_camera_permission))
                    }
                }
            })
    }

    /**
     * Sets the titles, hints and sample images for the ID-card layout. Each preview is then loaded
     * with an empty path and options whose placeholder and error are both ic_sample.
     */
    private fun initIDCardUI() {
        cvv_first.tvTitle.text = getString(R.string.id_card_right_title)
        cvv_second.tvTitle.text = getString(R.string.id_card_reverse_title)
        cvv_third.tvTitle.text = getString(R.string.id_card_title)

        cvv_first.tvWarn.text = getString(R.string.verify_pic_warn)
        cvv_second.tvWarn.text = getString(R.string.verify_pic_idcard_warn_one)
        cvv_third.tvWarn.text = getString(R.string.verify_pic_idcard_warn_two)
        cvv_first.ivSample.setImageResource(R.mipmap.ic_card_right)
        cvv_second.ivSample.setImageResource(R.mipmap.ic_card_reverse)
        cvv_third.ivSample.setImageResource(R.mipmap.ic_card)
        var options = RequestOptions().placeholder(R.mipmap.ic_sample).error(
            R.mipmap.ic_sample);
        GlideUtils.load(this@VerifyActivity, "", cvv_first.ivImage, options)
        GlideUtils.load(this@VerifyActivity, "", cvv_second.ivImage, options)
        GlideUtils.load(this@VerifyActivity, "", cvv_third.ivImage, options)
    }

    /**
     * Same structure as initIDCardUI, with passport titles, hints and sample images. It is called
     * after the paths are cleared.
     */
    private fun initPassportUI() {
        cvv_first.tvTitle.text = getString(R.string.passport_cover_title)
        cvv_second.tvTitle.text = getString(R.string.passport_info_title)
        cvv_third.tvTitle.text = getString(R.string.passport_title)

        cvv_first.tvWarn.text = getString(R.string.verify_pic_warn)
        cvv_second.tvWarn.text = getString(R.string.verify_pic_passport_warn_one)
        cvv_third.tvWarn.text = getString(R.string.verify_pic_passport_warn_two)
        cvv_first.ivSample.setImageResource(R.mipmap.ic_passport_cover)
        cvv_second.ivSample.setImageResource(R.mipmap.ic_passport_info)
        cvv_third.ivSample.setImageResource(R.mipmap.ic_passport)

        var options = RequestOptions().placeholder(R.mipmap.ic_sample).error(
            R.mipmap.ic_sample);
        GlideUtils.load(this@VerifyActivity, "", cvv_first.ivImage, options)
        GlideUtils.load(this@VerifyActivity, "", cvv_second.ivImage, options)
        GlideUtils.load(this@VerifyActivity, "", cvv_third.ivImage, options)
    }

    /**
     * Sent as the first argument of authVerify. onEvent4Area replaces it with the area's
     * numberCode followed directly by its dialingCode.
     */
    var areaInfo: String = "156+86"
    /**
     * 证件类型
     */
    var credentials_type = 1

    /**
     * 上传图片，成功后按 curIndex 保存返回的文件名
     */
    fun uploadImg(imageBase:String,index:Int) {
        // The progress dialog stays up until either callback closes it. The destination slot comes
        // from curIndex when the response arrives; the index parameter is not read.
        var str = getString(R.string.pic_uploading)
        showProgressDialog(str)
        HttpClient.instance.uploadImg(imageBase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    // The uploading dialog is closed first, so a null result also closes it.
                    override fun onHandleSuccess(result: JsonObject?) {
                        cancelProgressDialog()
                        if(result == null)
                            return
                        // The Gson object is converted to an org.json JSONObject through its
                        // string form. getString throws JSONException if a requested key is
                        // absent, so "filename" must be present.
                        val jsonObject = JSONObject(result.toString())
                        Log.d(TAG, "===上传图片======json:" + jsonObject.toString())
                        // The value is not kept, but the call still throws if "base_image_url" is
                        // missing.
                        jsonObject.getString("base_image_url")
                        val filename = jsonObject.getString("filename")
                        lateinit var path : String
                        // A non-empty filenameStr wins, otherwise filename is used. If both are
                        // empty, a failure message is shown and no slot changes. For example,
                        // {"filename":"a.jpg","filenameStr":""} gives the path "a.jpg".
                        if(jsonObject.has("filenameStr")){
                            val filenameStr = jsonObject.getString("filenameStr")
                            if(TextUtils.isEmpty(filenameStr)){
                                if (TextUtils.isEmpty(filename)) {
                                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_failed),true)
                                    return
                                }else{
                                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_suc),true)
                                    path = filename
                                }
                            }else{
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_suc),true)
                                path = filenameStr
                            }
                        }else{
                            if (TextUtils.isEmpty(filename)) {
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_failed),true)
                                return
                            }else{
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_suc),true)
                                path = filename
                            }
                        }

                        // Stores the chosen name into the path for the slot given by curIndex.
                        // That path is what submit validates and sends.
                        when(curIndex){
                            0 ->{
                                firstImgPath = path
                                if(TextUtils.isEmpty(firstImgPath))
                                cvv_first.ivImage.setImageResource(R.mipmap.ic_sample)
                            }
                            1 ->{
                                secondImgPath = path
                                if(TextUtils.isEmpty(secondImgPath))
                                    cvv_second.ivImage.setImageResource(R.mipmap.ic_sample)

                            }
                            2 ->{
                                thirdImgPath = path
                                if (TextUtils.isEmpty(thirdImgPath))
                                 cvv_third.ivImage.setImageResource(R.mipmap.ic_sample)

                            }
                        }
                    }

                    // The slot's path keeps its earlier value, although onActivityResult has
                    // already shown the new local image in the preview.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        Log.d(TAG, "======error:==" + code + ":msg+" + msg);
                        ViewUtils.showSnackBar(v_container,  getString(R.string.toast_upload_pic_failed),true)
                    }
                })
    }

    /**
     * Null until storage permission is granted in onCreate.
     */
    var imageTool: ImageTools ?= null
    /**
     * Delivered on the main thread, so the label can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaInfo =  area.numberCode + area.dialingCode
        Log.d(TAG, "==========area:====" + area.toString())
        // Only the language code is compared. Any "zh" locale shows cnName, and every other locale
        // shows enName.
        if( Locale.getDefault().language.contentEquals("zh")){
            tv_select_area.text = area.cnName.toString()
        }else {
            tv_select_area.text = area.enName.toString()
        }
    }

    /**
     * Empty until uploadImg stores a server filename. Both credential type switches reset them to
     * empty.
     */
    var firstImgPath = ""
    var secondImgPath = ""
    var thirdImgPath = ""
    /**
     * ImageTools turns the result into a bitmap and a local path. The slot chosen by curIndex
     * previews the local path at once, and the bitmap is then Base64-encoded and uploaded. Nothing
     * happens while imageTool is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageTool?.onAcitvityResult(requestCode,resultCode,data,   object : ImageTools.OnBitmapCreateListener{
            override fun onBitmapCreate(bitmap: Bitmap?, localImagePath: String?) {
                var options = RequestOptions().placeholder(R.mipmap.ic_sample).error(
                    R.mipmap.ic_sample);
                when(curIndex){
                    0->{
                        GlideUtils.load(this@VerifyActivity, localImagePath, cvv_first.ivImage, options)
                        uploadImg( imageTool?.bitmap2Base64(bitmap)!!, 0)
                    }
                    1->{
                        GlideUtils.load(this@VerifyActivity, localImagePath, cvv_second.ivImage, options)
                        uploadImg( imageTool?.bitmap2Base64(bitmap)!!, 1)
                    }
                    2->{
                        GlideUtils.load(this@VerifyActivity, localImagePath, cvv_third.ivImage, options)
                        uploadImg(imageTool?.bitmap2Base64(bitmap)!!, 2)
                    }
                }
            }
        })
    }

    /**
     * Pairs with the registration in onCreate so EventBus drops its reference to the destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * These values match literals used above: 2 is the photo dialog type, 0 to 2 are the slot
     * indexes, 1 is the credential dialog type, and 1 and 2 are the credentials_type values for ID
     * card and passport.
     */
    companion object {
        const val PHOTO_TYPE = 2
        const val FIRST_INDEX = 0
        const val SECOND_INDEX = 1
        const val THIRD_INDEX = 2
        const val CREDENTIALS_TYPE = 1
        const val IDCARD = 1
        const val PASSPORT = 2

    }
}
