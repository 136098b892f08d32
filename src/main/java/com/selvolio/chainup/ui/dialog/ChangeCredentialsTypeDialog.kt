/*
 * Builds a dialog anchored to the bottom of the screen from a caller-supplied title and two option
 * labels. Tapping an option calls the listener's matching method, then cancels. The cancel button
 * only cancels. onCreate sets the content view before initWindow, initView and setOnClickListenre
 * run, because all of them depend on the inflated layout.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.selvolio.chainup.R

class ChangeCredentialsTypeDialog : Dialog {

    val myContext : Context?
    var themeResId: Int
    var titleText: String
    var fristText: String
    var secondText: String
    var listener : ChangeCreadentialsListener


    /**
     * Text is applied once in onCreate, so later changes to titleText, fristText or secondText are
     * not shown.
     */
    constructor(myContext: Context?,themeResId: Int,titleText: String,fristText:String,secondText:String,listener:ChangeCreadentialsListener) : super(myContext, themeResId) {
        this.myContext = myContext
        this.themeResId = themeResId
        this.titleText = titleText
        this.fristText = fristText
        this.secondText = secondText
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_credentials_type)
        initWindow()
        initView()
        // This must follow setContentView, because before it these findViewById lookups find no
        // views.
        setOnClickListenre()
    }

    fun initWindow() {
        val window = this.window
        val lp: WindowManager.LayoutParams? = window?.attributes
        if (lp != null) {
            window.setWindowAnimations(R.style.BottomDialogAnim)
            window.setGravity(Gravity.BOTTOM)
            // Full width with wrapped height, so the content sits as a strip along the bottom
            // edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            //设置属性
            window.attributes = lp
        }
    }

    fun initView() {
        val title = findViewById<TextView>(R.id.dialog_change_type_text)
        title.setText(titleText)
        val frist = findViewById<TextView>(R.id.dialog_change_passport_text)
        frist.setText(fristText)
        val second = findViewById<TextView>(R.id.dialog_change_id_card_text)
        second.setText(secondText)
    }

    fun setOnClickListenre() {
        // This is the same view that initView filled with fristText.
        var frist = findViewById<TextView>(R.id.dialog_change_passport_text)
        frist.setOnClickListener {
            listener.selectfrist()
            // cancel() rather than dismiss(), so any cancel listener set on this dialog also fires
            // after the selection callback.
            this.cancel()
        }
        var second = findViewById<TextView>(R.id.dialog_change_id_card_text)
        second.setOnClickListener {
            listener.selectSecond()
            this.cancel()
        }
        var btn = findViewById<Button>(R.id.dialog_change_cancel_btn)
        btn.setOnClickListener {
            this.cancel()
        }
    }

}
