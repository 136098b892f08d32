/*
 * Collects a feedback message and an optional picture, then posts them to the server. The text box
 * updates a length counter, and the submit button sends the text with the Base64 string in
 * imgBase64. A picture comes from camera or gallery through ImageTools, which is created only once
 * write-storage permission is granted. Each pick arrives in onActivityResult, which fills the
 * screen's photo slot and stores the encoded bitmap. mList feeds a three-column grid of image
 * URIs, in which an empty string is the add-photo cell. The flag closeIsShow switches photo and
 * grid cells between normal and delete mode.
 */
package com.selvolio.chainup.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.dialog.CameraControlDialogFragment
import com.selvolio.chainup.util.ImageTools
import com.selvolio.chainup.util.UIUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.item_list_feedback.view.*

/**
 * 意见反馈
 */
class FeedbackActivity : BaseListActivity<String>() {
    // Stays null until write-storage permission is granted, so the camera and gallery calls made
    // through ?. do nothing before that.
    var imageTool: ImageTools? = null


    // Every message, whatever its what, refreshes the whole grid and is consumed; the close-button
    // handler uses it so the refresh runs on a later pass of the main looper rather than inside
    // the click.
    val mHandler = Handler(Handler.Callback {
        notifyDataSetChanged()
        true
    })

    // Shared by the photo click, startAnima, bindDataToView, onItemClick and onBackPressed; true
    // means delete mode.
    var closeIsShow = false //是否显示关闭按钮
    lateinit var cameraDialog: CameraControlDialogFragment


    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_feedback))
        // Asked at start so ImageTools usually exists before the user first taps the photo.
        getWriteFilePermisson()
        cameraDialog = CameraControlDialogFragment()
        cameraDialog.setCameraControlListener(object : CameraControlDialogFragment.CameraControlListener {
            override fun chooseCamera() {
                imageTool?.openCamera()
            }

            override fun chooseAlbum() {
                imageTool?.openGallery()
            }
        })

        et_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing 12 characters shows "12/100"; the counter only reports the length, and
                // this watcher does not limit input.
                tv_quantity.text = "${s?.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        init()
    }

    private fun init(){
        iv_photo.setOnClickListener {
            // Without ImageTools a tap asks for permission again instead of opening the picker,
            // and in delete mode a tap does nothing.
            if (imageTool == null) {
                getWriteFilePermisson()
            } else {
                if (!closeIsShow) {
                    showDialog()
                }
            }
        }
        iv_close.setOnClickListener {
            iv_photo.setImageResource(R.drawable.ic_photo)
            iv_close.visibility = View.GONE
            // Clearing the Base64 string means a later submit sends an empty image field.
            imgBase64 = ""
        }
        btn_submit.setOnClickListener {
            // Only the text is required; the picture is optional.
            if(TextUtils.isEmpty(et_feedback.text)){
                UIUtils.showToast(getString(R.string.toast_no_feedback))
                return@setOnClickListener
            }
            showProgressDialog(getString(R.string.submiting))
            feedBack(et_feedback.text.toString(),imgBase64)
        }
    }

    // Switches the screen's photo slot between the two modes: entering shrinks it to 0.9 and shows
    // the close button, leaving restores scale 1 and hides it, then the flag flips.
    private fun startAnima() {
        if (closeIsShow) {
            iv_close.visibility = View.GONE
            ViewCompat.animate(iv_photo).setDuration(200).scaleX(1f).scaleY(1f).start()
        } else {
            iv_close.visibility = View.VISIBLE
            ViewCompat.animate(iv_photo).setDuration(200).scaleX(0.9f).scaleY(0.9f).start()
        }
        closeIsShow = !closeIsShow
    }

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        // Three columns, matching the three entries the list is trimmed to.
        return GridLayoutManager(this,3)
    }


    override fun loadData() {
        enableRefresh(false)
        // The list starts with one empty string, which renders as the add-photo cell.
        mList.add("")
        setListAdapter()
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_feedback, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // A non-empty entry is an image URI loaded with Glide, shrunk and given a close button in
        // delete mode; an empty entry shows the add icon with no close button.
        if (!TextUtils.isEmpty(mList[position])) {
            Glide.with(this).load(mList[position]).into(holder!!.itemView.iv_photo)
            if (closeIsShow) {
                holder.itemView.iv_close.visibility = View.VISIBLE
                ViewCompat.animate(holder.itemView.iv_photo).setDuration(200).scaleX(0.9f).scaleY(0.9f).start()
            } else {
                holder.itemView.iv_close.visibility = View.GONE
                ViewCompat.animate(holder.itemView.iv_photo).setDuration(200).scaleX(1f).scaleY(1f).start()
            }
        } else {
            holder!!.itemView.iv_photo.setImageResource(R.drawable.ic_photo)
            holder.itemView.iv_close.visibility = View.GONE
        }
        // A long press on any cell toggles delete mode.
        holder.itemView.setOnLongClickListener {
            // With a single entry the flag stays as it is, though the grid is still redrawn.
            if (mList.size != 1) {
                closeIsShow = !closeIsShow
            }
            notifyDataSetChanged()
            true
        }
        holder.itemView.iv_close.tag = position
        // The listener is attached only on the first bind of each view; later binds just refresh
        // the tag it reads.
        if (!holder.itemView.iv_close.hasOnClickListeners()) {
            holder?.itemView?.iv_close?.setOnClickListener {
                // The position is stored in the view's tag on every bind, so a tap removes the
                // index the view currently shows.
                mList.removeAt(it.tag as Int)
                // Example: removing one of [a, b, c] gives [a, c], whose last entry is not empty,
                // so a placeholder is appended to give [a, c, ""].
                if (mList.size < 3 && !TextUtils.isEmpty(mList[mList.lastIndex])) {
                    mList.add("")
                }
                // Once only one entry is left, delete mode is switched off.
                if (mList.size == 1) {
                    closeIsShow = false
                }
                mHandler.sendEmptyMessage(0)
            }
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        // In delete mode taps are ignored, and outside it only the empty placeholder cell opens
        // the picker.
        if (closeIsShow) return
        if (TextUtils.isEmpty(mList[position])) {
            showDialog()
        }
    }

    private fun showDialog() {
        // Builds a full-width dialog pinned to the bottom of the window, with cancel, camera and
        // album choices.
        val dialog = Dialog(this,R.style.BottomDialogStyle)
        val view = layoutInflater.inflate(R.layout.dialog_camera_control,null)
        val window = dialog.window
        window.setContentView(view)
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        window.setWindowAnimations(R.style.BottomDialogAnim)
        dialog.show()
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            // The camera goes through a permission check, and a grant later opens it from
            // onRequestPermissionsResult.
            getCameraPermisson()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_album).setOnClickListener {
            imageTool?.openGallery()
            dialog.dismiss()
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Whatever layout id is passed in, this screen always inflates activity_feedback.
        super.setContentView(R.layout.activity_feedback)
    }

    // Holds the Base64 form of the latest picked bitmap; only this single image goes out with the
    // feedback.
    var imgBase64 : String=""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImageTools receives every activity result and calls back with the bitmap and its URI.
        imageTool?.onAcitvityResult(requestCode, resultCode, data, object: ImageTools.OnBitmapCreateListener {
            override fun onBitmapCreate(bitmap: Bitmap?, uri: String?) {
                // The newest image goes first, pushing the placeholder toward the end.
                mList.add(0, uri)
                if (mList.size > 3) {
                    // Each pick adds one entry to a list of at most three, so with four entries
                    // only index 3 is removed, bringing the list back to three cells.
                    for (i in 0 until mList.size) {
                        if (i > 2) {
                            mList.removeAt(i)
                        }
                    }
                }
                notifyDataSetChanged()
                // Only a non-empty URI replaces the screen's photo slot and the encoded image, so
                // submit always carries the most recent pick.
                if (!TextUtils.isEmpty(uri)) {
                    Glide.with(this@FeedbackActivity).load(uri).into(findViewById<ImageView>(R.id.iv_photo))
                    findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                    imgBase64 = imageTool?.bitmap2Base64(bitmap)!!
                }
            }
        })

    }

    override fun onBackPressed() {
        // Back first leaves delete mode, and only a second press closes the screen.
        if (closeIsShow) {
            startAnima()
            return
        }
        super.onBackPressed()
    }

    /**
     * 获取读写权限
     */
    private fun getWriteFilePermisson() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        } else {
            imageTool = ImageTools(this)
        }
    }

    /**
     * 获取相机权限
     */
    private fun getCameraPermisson() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            imageTool?.openCamera()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes 1 and 0 match the camera and storage requests above; each request asks for one
        // permission, so only the first result is checked.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imageTool?.openCamera()
        }
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imageTool = ImageTools(this)
        }
    }

    /**
     * 意见反馈
     * @param rqDescribe String   反馈描述
     * @param imageData String   图片 base64
     */
    private fun feedBack(rqDescribe:String,imageData:String){
        // The request runs on the IO scheduler and delivers its result on the main thread;
        // bindToLifecycle ends the stream with the activity's lifecycle.
        HttpClient.instance.feedback(rqDescribe,imageData)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<String?>() {
                    // On success the progress dialog opened by submit is dismissed, a toast
                    // confirms, and the screen closes.
                    override fun onHandleSuccess(data: String?) {
                        cancelProgressDialog()
                        UIUtils.showToast(getString(R.string.toast_feedback_success))
                        finish()
                    }
                })
    }

}
