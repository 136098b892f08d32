/*
 * Lets the user file a complaint against an OTC order. The order id comes from the launching
 * intent. A bottom dialog picks one of two complaint reasons, and an optional photo from the
 * gallery or camera is uploaded on its own so that its URL can be sent along. On submit, the code
 * checks the reason and the description, creates the complaint record, and then passes the
 * returned complainId to a second call that changes the order's state. The screen closes only when
 * that second call succeeds. The fields complaintTypeEight, complaintTypeNine and firstImgPath
 * carry values between the dialog, upload and submit handlers.
 */
package com.selvolio.chainup.otc.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_otc_complaint.*

import org.json.JSONObject

class OTCComplaintActivity : NewBaseActivity() {
    /**
     * Filled by getData from the intent extra; it is used only after the complaint exists, as the
     * sequence argument of the order-state call.
     */
    var orderId=""
    /**
     * At most one of these two holds a code at a time: "8" for the first reason, "9" for the
     * second, with the other left empty. Both empty means no reason is chosen.
     */
    var complaintTypeEight = ""
    var complaintTypeNine = ""
    /**
     * Null until storage permission is granted in onCreate. Every use goes through ?., so gallery,
     * camera and result handling do nothing while it is null.
     */
    var imageTool: ImageTools? = null
    private var submitting = false
    private var pendingComplainId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_complaint)
        setSelectOnclcik()
        getData()
        var rxPermissions = RxPermissions(this)
        // The request answers asynchronously, so the picker may be tapped before imageTool exists.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    imageTool = ImageTools(this)
                } else {
                    ToastUtils.showToast(getString(R.string.warn_storage_permission))
                }
            }
    }

    fun  getData(){
        intent?.let {
            orderId=it.getStringExtra(OTC_COMPLAIN_ORDER)
        }

    }

    fun setSelectOnclcik() {
        activity_otc_complaint_type_layout.setOnClickListener {
            // The three labels map to positions 0 to 2. Position 2 (cancel) clears both codes and
            // the label, so the submit check then rejects the form.
            DialogUtil.showBottomDialog(this, arrayListOf(getString(R.string.otc_not_open_coin), getString(R.string.otc_not_open_pay), getString(R.string.common_text_btnCancel)), object : DialogUtil.ConfirmListener {
                override fun click(pos: Int) {
                    when (pos) {
                        0 -> {
                            complaintTypeEight = "8"
                            complaintTypeNine = ""
                            activity_otc_complaint_content.text = getString(R.string.otc_not_open_coin)
                        }
                        1 -> {
                            complaintTypeEight = ""
                            complaintTypeNine = "9"
                            activity_otc_complaint_content.text = getString(R.string.otc_not_open_pay)
                        }
                        2 -> {
                            complaintTypeEight = ""
                            complaintTypeNine = ""
                            activity_otc_complaint_content.text =""
                        }
                    }
                }

            })
        }
        activity_icon_otc_complaint_add_image_btn.setOnClickListener(View.OnClickListener { showBottomDialog(getString(R.string.title),getString(R.string.subtitle_from_gallery),getString(R.string.subtitle_take_photo)) })
        activity_icon_otc_complaint_submit.setOnClickListener(View.OnClickListener {
            // The label is set only by a non-cancel pick, so a non-empty label implies that one of
            // the two type codes is set.
            if (TextUtils.isEmpty(activity_otc_complaint_content.getText())) {
                ToastUtils.showToast(getString(R.string.otc_shensu_reason_choose))
                return@OnClickListener
            }
            if (TextUtils.isEmpty(activity_otc_complaint_edittext_content.text.toString())) {
                ToastUtils.showToast(getString(R.string.otc_shensu_reason_input))
                return@OnClickListener
            }
            if (submitting) {
                return@OnClickListener
            }
            submitting = true
            if (!TextUtils.isEmpty(pendingComplainId)) {
                complain2changeOrderState4OTC(orderId, pendingComplainId)
                return@OnClickListener
            }
                // SELECTITEM is always sent as the problem type, and the chosen reason travels in
                // the unreleased/unpaid slots. If no upload has completed, the image argument is
                // empty.
                createProblem(activity_otc_complaint_edittext_content.text.toString(), SELECTITEM, complaintTypeEight, complaintTypeNine, firstImgPath);
        })
    }

    fun showBottomDialog(titleText: String,fristText: String,secondTextUtils: String) {
        val list = listOf(fristText, secondTextUtils,getString(R.string.common_text_btnCancel))
        DialogUtil.showBottomDialog(this, list, object : DialogUtil.ConfirmListener {
            override fun click(pos: Int) {
                when (pos) {
                    0 -> {
                        if (this@OTCComplaintActivity.isFinishing && this@OTCComplaintActivity.isDestroyed) {
                            return
                        }
                        imageTool?.openGallery()
                    }
                    1 -> {
                        if (this@OTCComplaintActivity.isFinishing && this@OTCComplaintActivity.isDestroyed) {
                            return
                        }
                        openCamera()
                    }

                }
            }

        })
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        val rxPermissions = RxPermissions(this)
        // Camera permission is asked each time the camera is picked, separately from the storage
        // permission requested at start.
        rxPermissions.request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (granted!!) {
                    imageTool?.openCamera()
                } else {
                    ToastUtils.showToast(getString(R.string.warn_camera_permission))
                }
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImageTools receives every result and calls back with the bitmap and its local path s.
        // The preview is loaded from the path, then the bitmap is Base64-encoded and uploaded.
        imageTool?.onAcitvityResult(requestCode, resultCode, data, object : ImageTools.OnBitmapCreateListener {
            override fun onBitmapCreate(bitmap: Bitmap?, s: String?) {
                val options = RequestOptions()
                    .placeholder(R.mipmap.ic_sample)
                    .error(R.mipmap.ic_sample)
                GlideUtils.load(this@OTCComplaintActivity,s,activity_icon_otc_complaint_add_image_btn,options)
                val bitmap2Base64 = imageTool?.bitmap2Base64(bitmap)
                uploadImg(bitmap2Base64!!,0)
            }

        })
    }
    /**
     * Full URL of the last uploaded image, built as base_image_url + filename. Each upload
     * overwrites it, so only the latest picture is submitted.
     */
    var firstImgPath:String=""
    fun uploadImg(imageBase: String,index:Int) {
        val string = getString(R.string.pic_uploading)
        showProgressDialog(string)
        HttpClient.instance.uploadImg(imageBase).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<JsonObject>() {
            override fun onHandleSuccess(o: JsonObject?) {
                if (o == null) {
                    cancelProgressDialog()
                    return
                }
                // Reparsed as org.json so that getString can read the two fields.
                val `object` = JSONObject(o!!.toString())
                cancelProgressDialog()
                val base_image_url = `object`.getString("base_image_url")
                val filename = `object`.getString("filename")

                if (!TextUtils.isEmpty(filename)) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_suc), true)
                } else {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_failed), true)
                }
                // When filename is empty, this stores only the base URL, and the preview below
                // goes back to the placeholder.
                firstImgPath = base_image_url + filename;
                if (TextUtils.isEmpty(filename)) {
                   activity_icon_otc_complaint_add_image_btn.setImageResource(R.mipmap.ic_sample)
                }
            }

            override fun onHandleError(code: Int, msg: String?) {
                super.onHandleError(code, msg)
                cancelProgressDialog()
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_upload_pic_failed), true)

            }
        });
    }
    /**
     * First step of the submit chain. On success the response's complainId is handed on to
     * complain2changeOrderState4OTC. On error only a toast is shown and the order state is not
     * touched.
     */
    fun createProblem(rqDescribe: String, rqType: String, rqUnreleased: String, rqUnpaid: String, imageDataStr: String) {
        HttpClient.instance.createProblem4OTC(rqDescribe, rqType, rqUnreleased, rqUnpaid,imageDataStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(jsonObject: JsonObject?) {
                    Log.d("okhttp",jsonObject?.toString())
                    val `object` = JSONObject(jsonObject.toString())
                    var  complainId = `object`.getString("complainId")
                    pendingComplainId = complainId
                    complain2changeOrderState4OTC(orderId,complainId)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    submitting = false
                    ToastUtils.showToast(msg)
                }

            });

    }
    /**
     * sequence is the order id taken from the intent. finish runs only on success, so after an
     * error the form stays open and the user can submit again.
     */
    fun complain2changeOrderState4OTC(sequence: String, complainId: String) {
        HttpClient.instance.complain2changeOrderState4OTC(sequence, complainId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(jsonObject: Any?) {
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    submitting = false
                    ToastUtils.showToast(msg)
                }

            });
    }
    companion object {
        /**
         * Puts orderId under the same key that getData reads, then starts the screen from the
         * given context.
         */
        fun netIntent(context: Context, orderId: String) {
            var intent = Intent(context, OTCComplaintActivity::class.java)
            intent.putExtra(OTC_COMPLAIN_ORDER,orderId)
            context.startActivity(intent);
        }
    }
}
