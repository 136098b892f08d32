package com.selvolio.chainup.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

/**
 * Keeps the screens of a flow (registration, password recovery) so that they can be closed together.
 */
object ActivityManager {
    private val stack = Stack<Activity>()
    private var destroyWatcherRegistered = false

    private val destroyWatcher = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            stack.remove(activity)
        }
    }

    fun pushAct2Stack(activity: Activity) {
        if (!destroyWatcherRegistered) {
            activity.application.registerActivityLifecycleCallbacks(destroyWatcher)
            destroyWatcherRegistered = true
        }
        stack.push(activity)
    }

    fun popAllActFromStack() {
        while (stack.isNotEmpty()) {
            stack.pop().finish()
        }
    }
}
