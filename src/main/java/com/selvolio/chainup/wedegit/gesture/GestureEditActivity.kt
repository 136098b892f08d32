/*
 * Sets a gesture password from nine numbered buttons tapped in order, building the digit string in
 * drawn. Confirm takes the string and resets the grid. It then rejects the string as too short,
 * keeps it as the first entry, discards the first entry on a mismatch, or saves it and finishes
 * when it equals the first.
 */
package com.selvolio.chainup.wedegit.gesture

import android.os.Bundle
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * 设置手势密码：依次点选九个点中的至少 4 个并确认，再画一遍相同的手势后保存到 LoginManager。
 */
class GestureEditActivity : NewBaseActivity() {

    private val drawn = StringBuilder()
    /**
     * Empty means no first entry has been accepted yet.
     */
    private var first = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gesture_edit)
        val tip = findViewById<TextView>(R.id.tv_tip)
        val grid = findViewById<GridLayout>(R.id.gl_points)
        for (i in 1..9) {
            val point = Button(this)
            point.text = i.toString()
            point.setOnClickListener {
                // Each digit can appear once, and its button is also disabled after the tap.
                if (!drawn.contains(i.toString())) {
                    drawn.append(i)
                    it.isEnabled = false
                }
            }
            grid.addView(point)
        }
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val gesture = drawn.toString()
            clear(grid)
            when {
                // A short entry leaves first unchanged, so during the second round the user just
                // tries again.
                gesture.length < 4 -> tip.text = getString(R.string.gesture_edit_short)
                first.isEmpty() -> {
                    first = gesture
                    tip.text = getString(R.string.gesture_edit_again)
                }
                // Order matters: "1596" and "1569" differ, and setup restarts from the first
                // entry.
                first != gesture -> {
                    first = ""
                    tip.text = getString(R.string.gesture_edit_differ)
                }
                else -> {
                    LoginManager.getInstance().saveGesturePass(gesture)
                    tip.text = getString(R.string.gesture_edit_done)
                    finish()
                }
            }
        }
    }

    private fun clear(grid: GridLayout) {
        drawn.setLength(0)
        for (i in 0 until grid.childCount) grid.getChildAt(i).isEnabled = true
    }
}
