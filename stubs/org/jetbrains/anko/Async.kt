// Stand-in for anko's async helpers (org.jetbrains.anko: doAsync, uiThread, AnkoAsyncContext),
// written from this project's callers: doAsync runs its block on a background thread, uiThread
// runs back on the main thread while the receiver is still alive.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor = Executors.newCachedThreadPool { r -> Thread(r, "doAsync").apply { isDaemon = true } }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Runs [f] with the receiver on the main thread; false when the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}
