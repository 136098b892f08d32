/*
 * A compound input row inflated from view_pwd_set and configured from the PwdSetView styleable
 * attributes: title, hint, password masking and whether to show the area picker. The area label is
 * exposed through chooseAreaView only when it is shown, and tapping it opens SelectAreaActivity;
 * otherwise it is hidden and chooseAreaView stays null. Callers read the current input through
 * text, or register an OnTextListener that receives the full text after every change.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.activity.SelectAreaActivity
import com.selvolio.chainup.wedegit.ClearEditText

/**
 * 输入行：标题、可选的区号（点击去选择地区）和输入框（id et_pwd）。每次输入变化把文字交给 OnTextListener。
 */
class PwdSetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnTextListener {
        fun showText(text: String): String
    }

    private val tvTitle: TextView
    private val etPwd: ClearEditText
    /**
     * Null unless psvShowArea is true, so callers must null-check it before setting an area code.
     */
    var chooseAreaView: TextView? = null
    private var listener: OnTextListener? = null

    val text: String
        get() = etPwd.text.toString()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_pwd_set, this, true)
        tvTitle = findViewById(R.id.tv_title)
        etPwd = findViewById(R.id.et_pwd)
        // Every attribute, including showArea, is read before recycle, because the TypedArray must
        // not be used after it is recycled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PwdSetView)
        tvTitle.text = a.getString(R.styleable.PwdSetView_psvTitle)
        etPwd.hint = a.getString(R.styleable.PwdSetView_psvHint)
        if (a.getBoolean(R.styleable.PwdSetView_psvIsPwd, false)) {
            // Switches to masked text only when psvIsPwd is true; otherwise the layout's own input
            // type is kept.
            etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val showArea = a.getBoolean(R.styleable.PwdSetView_psvShowArea, false)
        a.recycle()
        val area = findViewById<TextView>(R.id.tv_choose_area)
        if (showArea) {
            chooseAreaView = area
            area.setOnClickListener { context.startActivity(Intent(context, SelectAreaActivity::class.java)) }
        } else {
            area.visibility = View.GONE
        }
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Fires with the whole current text, including an empty string after the field is
                // cleared.
                listener?.showText(s.toString())
            }
        })
    }

    fun setOnTextListener(listener: OnTextListener) {
        this.listener = listener
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }
}
