/*
 * Walks the launched screen's view tree from its window's decor view and prints one indented line
 * per visible non-empty text, under the activity's simple class name.
 */
package com.rensadex.daicook

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host, Robolectric (README): opens the launcher's activity, lets the splash
 * delay pass, and prints the name of the screen it opens and the texts on that screen. Not a test:
 * surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val screen = launch()
        println(screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view drops its whole subtree, so text inside a hidden container is
        // never printed.
        view.visibility != View.VISIBLE -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> listOf()
    }
}
