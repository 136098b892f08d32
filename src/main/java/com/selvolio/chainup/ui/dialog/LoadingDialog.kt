/*
 * An AlertDialog that shows the dialog_loading layout and cannot be dismissed by touching outside
 * it. Each time it is shown, it loads the img_loading drawable into iv_loading with Glide.
 */
package com.selvolio.chainup.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selvolio.chainup.R

class LoadingDialog : AlertDialog {
    constructor(context: Context?) : super(context)

    constructor(
        context: Context?, cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)

    }

    /**
     * The image is loaded after super.show() because onCreate, which sets the content view holding
     * iv_loading, runs during the first show. Before that, findViewById would find nothing.
     */
    override fun show() {
        super.show()
        Glide.with(context)
            .load(R.drawable.img_loading)
            .into(findViewById<ImageView>(R.id.iv_loading))

    }
}
