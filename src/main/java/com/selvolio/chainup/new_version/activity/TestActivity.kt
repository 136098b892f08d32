/*
 * Hosts a trade radio group where picking rb_1st is undone and a snackbar shown unless isLogined
 * is set, and checking rb_2nd sets that flag. rb_1st also gets a state drawable and text that is
 * green when checked and hint-colored otherwise, while tv_order_type only shows a toast.
 */
package com.selvolio.chainup.new_version.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.RadioButton
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import kotlinx.android.synthetic.main.activity_test.*
import org.jetbrains.anko.backgroundDrawable

class TestActivity : NewBaseActivity() {

    /**
     * Starts false, so rb_1st cannot stay checked until rb_2nd has been checked once in this
     * activity instance.
     */
    var isLogined: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        rb_1st.backgroundDrawable = ColorUtil.getCheck4StateListDrawable()
        rg_trade.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_1st -> checkLogin(rb_1st)
                R.id.rb_2nd -> isLogined = true
            }
        }

        tv_order_type.setOnClickListener {
            ToastUtils.showToast("选择下单类型")
        }


        //创建ColorStateList对象
        //定义两种状态
        // 选中状态
        val normal = intArrayOf(android.R.attr.state_checked)
        // 其他状态
        val unFocused = intArrayOf()

        // 与状态对应的颜色
        val colors = intArrayOf(
            ContextCompat.getColor(this,R.color.main_green),
            ContextCompat.getColor(this,R.color.hint_color),
        )

        // State sets are matched in order, so the checked set must come first; the empty set
        // matches any state and serves as the fallback.
        val colorStateList = ColorStateList(arrayOf(
            normal,
            unFocused
        ), colors)

        rb_1st.setTextColor(colorStateList)
    }


    //登录账号验证，未登录时取消选中并提示
    private fun checkLogin(radioButton: RadioButton) {
        if (isLogined) {
            radioButton.isChecked = true
        } else {
            // Unchecking reverts the selection the group just made, so rb_1st never appears picked
            // while logged out.
            radioButton.isChecked = false
            DisplayUtil.showSnackBar(v_container, "请先登录账号", false)
        }
    }
}
