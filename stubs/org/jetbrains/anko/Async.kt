/*
 * Stand-in for Anko's doAsync and uiThread (org.jetbrains.anko:anko-commons is not served here),
 * with only what the app calls.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/** The context a doAsync block runs in: a weak link to the object it was started on. */
class AsyncContext<T>(receiver: T) {
    val receiver = WeakReference(receiver)
}

private val background = Executors.newCachedThreadPool()

/** Runs task on a background thread. */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit) {
    val context = AsyncContext(this)
    background.execute { context.task() }
}

/**
 * Runs f on the main thread while the object doAsync was started on is still referenced. A finishing
 * Activity is not skipped: AddItemActivity sets its alarm after finishAffinity().
 */
fun <T> AsyncContext<T>.uiThread(f: (T) -> Unit) {
    // This always posts. Anko's uiThread returns a Boolean and runs f inline when already on the
    // main thread.
    val target = receiver.get() ?: return
    Handler(Looper.getMainLooper()).post { f(target) }
}
