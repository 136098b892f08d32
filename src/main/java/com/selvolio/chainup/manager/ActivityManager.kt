package com.selvolio.chainup.manager

import android.app.Activity
import java.util.Stack

/**
 * Keeps the screens of a flow (registration, password recovery) so that they can be closed together.
 */
object ActivityManager {
    private val stack = Stack<Activity>()

    fun pushAct2Stack(activity: Activity) {
        stack.push(activity)
    }

    fun popAllActFromStack() {
        while (stack.isNotEmpty()) {
            stack.pop().finish()
        }
    }
}
