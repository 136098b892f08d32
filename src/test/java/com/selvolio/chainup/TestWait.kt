package com.selvolio.chainup

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds, for at most about five seconds; tells whether it held. */
fun waitFor(done: () -> Boolean): Boolean {
    for (i in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
