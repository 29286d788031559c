/*
 * Helpers that drive the app the way a user would. Robolectric starts no activity on its own, so
 * every step from one screen to the next goes through follow. waitUntil advances the paused main
 * looper so that work posted from background threads can land, and db gives direct access to the
 * Room store.
 */
package com.rensadex.daicook

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.rensadex.daicook.activities.HomeActivity
import com.rensadex.daicook.models.RoomSingleton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.FutureTask

/** How the tests drive the app: from the launcher, one started screen after another. */

/** Lets the main looper and the app's background work run until condition holds. */
fun waitUntil(condition: () -> Boolean) {
    // The ten seconds are real time: the loop sleeps so background threads progress, then moves
    // the main looper's clock on by 50 ms so posted callbacks and delays run.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Runs block on a background thread, as Room refuses queries on the main thread. */
fun <T> db(block: (RoomSingleton) -> T): T {
    val task = FutureTask { block(RoomSingleton.getInstance(RuntimeEnvironment.getApplication())) }
    Thread(task).start()
    // get blocks the test until block finishes and rethrows any failure wrapped in an
    // ExecutionException.
    return task.get()
}

/** Builds the activity that intent names, as the system would. */
private fun open(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    // setup runs create, start, postCreate, resume and visible, so the screen's views exist and
    // its onCreate work has begun.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Builds the activity that from started last. */
fun follow(from: Activity): Activity {
    // Peek first, because nextStartedActivity removes the intent from the queue, and it should be
    // taken only once it is there.
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    return open(shadowOf(from).nextStartedActivity)
}

/** Opens the activity that the manifest names for the launcher, lets the splash delay pass and builds the screen it opens. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    // Moves the looper's clock on by three seconds in one step, which must cover the splash delay
    // before the splash starts the next screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    return follow(splash)
}

/** Each test gets a new database, in the application's new data folder. */
fun resetDatabase() {
    // Found by reflection under the name instance, so renaming that field in RoomSingleton breaks
    // every test's teardown.
    val field = RoomSingleton::class.java.getDeclaredField("instance")
    field.isAccessible = true
    field.set(null, null)
}

/** The home screen, reached from the launcher: the splash leads there, or to today's menu and its home control. */
fun home(): Activity {
    val first = launch()
    if (first is HomeActivity) return first
    first.findViewById<View>(R.id.iv_home).performClick()
    return follow(first)
}

/** The meal items screen for the meal label mealId and the weekday at pos (0 = Sunday), reached through Home. */
fun openDay(mealId: Int, pos: Int): Activity {
    val home = home()
    home.findViewById<View>(mealId).performClick()
    val days = follow(home)
    val list = days.findViewById<RecyclerView>(R.id.rv_days)
    // The RecyclerView lays out rows only after the looper runs, so the holder for pos may not
    // exist right after the screen is built.
    waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
    list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    return follow(days)
}

/** The titles that a list's rows show. */
fun rows(list: RecyclerView): List<String> =
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

/** The Dialog shown last, and a click on one of its buttons. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun clickButton(dialog: Dialog, which: Int) {
    when (dialog) {
        is AlertDialog -> dialog.getButton(which).performClick()
        else -> (dialog as android.app.AlertDialog).getButton(which).performClick()
    }
    // Button handlers may post further work, such as dismissing or starting screens, and idle runs
    // it before the test looks again.
    shadowOf(Looper.getMainLooper()).idle()
}
