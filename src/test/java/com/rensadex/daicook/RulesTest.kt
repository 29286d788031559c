/*
 * Tests for the rules the app's flows depend on: DAO queries that filter by day number, meal and
 * category, the order in which the Other form validates its fields, and a splash screen that
 * starts nothing once it is destroyed before its delay ends. Each test clears the database
 * singleton for the next.
 */
package com.rensadex.daicook

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.rensadex.daicook.activities.SplashActivity
import com.rensadex.daicook.models.ItemMenu
import com.rensadex.daicook.models.MenuDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules and branches that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @After
    fun tearDown() = resetDatabase()

    @Test
    fun queriesMatchOnlyTheirDayMealAndCategory() {
        db {
            val items = it.menuItemDao()
            items.insert(ItemMenu(null, "Eggs", 2, "Breakfast"))
            items.insert(ItemMenu(null, "Soup", 2, "Lunch"))
            items.insert(ItemMenu(null, "Toast", 3, "Breakfast"))
            // allMenuItems and getTitle filter on day number and meal together. Soup shares day 2
            // and Toast shares Breakfast, yet only Eggs matches.
            assertEquals(listOf("Eggs"), items.allMenuItems(2, "Breakfast").map { item -> item.title })
            assertEquals(listOf("Eggs"), items.getTitle(2, "Breakfast"))

            val menus = it.menuDao()
            menus.insert(MenuDetail(null, "Lunch", "Monday", "", "", "", "", "Lunch", 2))
            menus.insert(MenuDetail(null, "Others", "", "Dentist", "Checkup", "5 Mar, 2030", "14:05", "Others", 0))
            // The dayName match ignores case, so "monday" finds the row stored as "Monday".
            assertEquals(listOf("Monday"), menus.allItems("monday").map { menu -> menu.dayName })
            assertTrue(menus.allItems("Tuesday").isEmpty())
            assertTrue(menus.allMenuItems("Monday", "Dinner").isEmpty())
            assertEquals(listOf("Dentist"), menus.allMenuItems("", "Others").map { menu -> menu.title })
        }
    }

    @Test
    fun otherFormFlagsTheFirstEmptyFieldAndStoresNothing() {
        val home = home()
        home.findViewById<View>(R.id.tv_other).performClick()
        follow(home).findViewById<View>(R.id.tv_add).performClick()
        val form = latestDialog()
        val save = form.findViewById<View>(R.id.btn_save)
        // Each pass clicks Save while the next field is still empty, expects the error on that
        // field, then fills it in. This proves the fields are checked in the order title, details,
        // date, time, and that saving stops at the first empty one.
        for ((field, name, value) in listOf(
            Triple(R.id.tv_title, "Title", "Dentist"), Triple(R.id.tv_detail, "Details", "Checkup"),
            Triple(R.id.tv_date, "Date", "5 Mar, 2030"), Triple(R.id.tv_time, "Time", "14:05"))) {
            save.performClick()
            val input = form.findViewById<TextView>(field)
            assertEquals("Please Add $name", input.error)
            input.setText(value)
        }
        // After four refused saves the database holds no Other entry. The loop never clicks Save
        // with all four fields filled.
        assertTrue(db { it.menuDao().allMenuItems("", "Others") }.isEmpty())
    }

    @Test
    fun splashLeftDuringTheDelayOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is left before its delay ends. The idle, the sleep and the second idle let
        // any posted or background step run before the test checks that nothing was started.
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
