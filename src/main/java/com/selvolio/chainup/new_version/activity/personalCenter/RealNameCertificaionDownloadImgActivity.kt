/*
 * Collects three ID photos for real-name verification and submits them with the details that
 * enter2 put in the intent. Tapping a photo slot stores its index in curIndex and opens a
 * camera-or-album dialog. The picked bitmap comes back through onActivityResult, is shown in that
 * slot and uploaded as Base64, and the file name the server returns is kept in imgPaths at the
 * same index. Submit is refused while any slot lacks a file name. On success the cached user is
 * marked pending and the result page replaces this one.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.dialog.CameraControlDialogFragment
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 实名认证上传证件照片页面：三张照片（正面、反面、手持）各自上传后，连同上一页填写的信息一起提交
 */
class RealNameCertificaionDownloadImgActivity : NewBaseActivity() {
    companion object {
        /**
         * These are the intent extra keys that enter2 writes and submit reads back.
         */
        const val AREA_INFO = "area_info"
        const val CERT_NUM = "cert_num"
        const val REAL_NAME = "real_name"
        const val CREDENTIALS_TYPE = "credentials_type"

        fun enter2(context: Context, areaInfo: String, certNum: String, realName: String, credentialsType: Int) {
            val intent = Intent(context, RealNameCertificaionDownloadImgActivity::class.java)
            intent.putExtra(AREA_INFO, areaInfo)
            intent.putExtra(CERT_NUM, certNum)
            intent.putExtra(REAL_NAME, realName)
            intent.putExtra(CREDENTIALS_TYPE, credentialsType)
            context.startActivity(intent)
        }
    }

    var imageTool: ImageTools? = null
    /** 下一张选中的照片属于哪一格（0、1、2） */
    var curIndex = 0
    /** 各格上传后服务器返回的文件名 */
    val imgPaths = arrayOf("", "", "")
    /**
     * Slot views are in index order, so view i matches imgPaths[i] and the curIndex set when that
     * view is tapped.
     */
    private val imageIds = intArrayOf(R.id.iv_first, R.id.iv_second, R.id.iv_third)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_certificaion_download_img)
        imageTool = ImageTools(this)
        val cameraDialog = CameraControlDialogFragment()
        cameraDialog.setCameraControlListener(object : CameraControlDialogFragment.CameraControlListener {
            override fun chooseCamera() {
                imageTool?.openCamera()
            }

            override fun chooseAlbum() {
                imageTool?.openGallery()
            }
        })
        for (i in imageIds.indices) {
            findViewById<ImageView>(imageIds[i]).setOnClickListener {
                curIndex = i
                cameraDialog.show(supportFragmentManager, "camera")
            }
        }
        findViewById<CommonlyUsedButton>(R.id.cub_submit).setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // A slot stays empty until its upload succeeds with a file name, so a failed
                // upload or one still running also blocks the submit.
                if (imgPaths.any { TextUtils.isEmpty(it) }) {
                    ToastUtils.showToast(getString(R.string.real_name_no_photos))
                    return
                }
                submit()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageTool?.onAcitvityResult(requestCode, resultCode, data, object : ImageTools.OnBitmapCreateListener {
            override fun onBitmapCreate(bitmap: Bitmap?, localImagePath: String?) {
                // The index is copied before the upload starts, so the response fills the slot
                // that was tapped even if curIndex changes while the upload runs.
                val index = curIndex
                findViewById<ImageView>(imageIds[index]).setImageBitmap(bitmap)
                // When no Base64 string comes back, the method returns without uploading and
                // imgPaths keeps its previous value for this slot.
                uploadImg(imageTool?.bitmap2Base64(bitmap) ?: return, index)
            }
        })
    }

    fun uploadImg(imageBase: String, index: Int) {
        HttpClient.instance.uploadImg(imageBase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        // A later pick for the same slot overwrites this name, and a response
                        // without filename leaves the slot empty.
                        imgPaths[index] = t?.get("filename")?.asString ?: ""
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(getString(R.string.real_name_upload_failed))
                    }
                })
    }

    fun submit() {
        // Missing extras fall back to empty strings and credentials type 1, and the three file
        // names are sent in slot order: front, back, hand-held.
        HttpClient.instance.authVerify(intent.getStringExtra(AREA_INFO) ?: "", intent.getIntExtra(CREDENTIALS_TYPE, 1),
                intent.getStringExtra(CERT_NUM) ?: "", intent.getStringExtra(REAL_NAME) ?: "", imgPaths[0], imgPaths[1], imgPaths[2])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        // 提交后为审核中，结果页再向服务器取最新状态
                        LoginManager.getInstance().userInfoData?.let {
                            // authLevel 0 is the value the result page shows as pending; if there
                            // is no cached user, nothing is saved.
                            it.authLevel = 0
                            LoginManager.getInstance().saveUserData(it)
                        }
                        RealNameCertificaionSuccessActivity.enter(this@RealNameCertificaionDownloadImgActivity)
                        // Finishing removes the upload page, so pressing back on the result page
                        // does not return here.
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }
}
