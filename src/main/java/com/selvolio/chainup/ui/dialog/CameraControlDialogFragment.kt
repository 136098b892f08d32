/*
 * Offers a camera, album or cancel choice. Each choice first calls the matching listener method
 * and then dismisses, so the listener runs while the fragment is still attached. Cancel only
 * dismisses.
 */
package com.selvolio.chainup.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R

/**
 * 调用相机和相册控制
 */
class CameraControlDialogFragment : DialogFragment() {

    /**
     * If null, camera and album taps just close the dialog.
     */
    var mListener: CameraControlListener? = null

    fun setCameraControlListener(listener: CameraControlListener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 'Holo' theme family.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        val view = inflater.inflate(R.layout.dialog_camera_control, null)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            mListener?.chooseCamera()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_album).setOnClickListener {
            mListener?.chooseAlbum()
            dismiss()
        }
        return view
    }

    interface CameraControlListener {
        fun chooseCamera()
        fun chooseAlbum()
    }

}
