/*
 * End-to-end Robolectric tests, each reaching its screen from the launcher through the helpers in
 * Jobs.kt. They check what the screens show and what lands in the Room database, the shadow
 * AlarmManager and the shadow NotificationManager. Data a test needs is inserted directly through
 * db, and tearDown drops the database singleton so no rows carry over into the next test. Alarms
 * are only read from the shadow and never fire unless a test sends one itself.
 */
package com.rensadex.daicook

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.rensadex.daicook.activities.AddItemActivity
import com.rensadex.daicook.activities.DaysActivity
import com.rensadex.daicook.activities.HomeActivity
import com.rensadex.daicook.activities.OtherActivity
import com.rensadex.daicook.activities.TodayMenuActivity
import com.rensadex.daicook.models.ItemMenu
import com.rensadex.daicook.models.MenuDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** One test for each job of the app, from the launcher, on data each test makes. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Today's full weekday name in the default locale, such as "Tuesday". A plan row needs this
     * dayName for launch to reach today's menu.
     */
    private val today = SimpleDateFormat("EEEE").format(Date())
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on each use. scheduledAlarms lists what the app has set and not yet cancelled.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun startOpensHomeOrTodaysMenu() {
        // With an empty database launch lands on Home. A single plan row whose dayName is today
        // switches it to TodayMenuActivity.
        assertTrue(launch() is HomeActivity)
        db { it.menuDao().insert(MenuDetail(null, "Lunch", today, "", "", "", "", "Lunch", 1)) }
        assertTrue(launch() is TodayMenuActivity)
    }

    @Test
    fun homeOpensTheMealsDaysAndOther() {
        val home = home()
        home.findViewById<View>(R.id.tv_breakfast).performClick()
        val days = follow(home)
        assertTrue(days is DaysActivity)
        // The meal label reaches the days screen under the extra key text.
        assertEquals("Breakfast", days.intent.getStringExtra("text"))
        home.findViewById<View>(R.id.tv_other).performClick()
        assertTrue(follow(home) is OtherActivity)
        // On Home, back finishes the screen at the first press, unlike today's menu, which asks
        // for a second.
        home.findViewById<View>(R.id.back).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun pickingADayOpensItsItems() {
        val home = home()
        home.findViewById<View>(R.id.tv_lunch).performClick()
        val days = follow(home)
        assertEquals("Lunch", days.findViewById<TextView>(R.id.tv_name).text.toString())
        val list = days.findViewById<RecyclerView>(R.id.rv_days)
        // Waits for all seven entries and for more than one row to be laid out, so getChildAt(1)
        // exists. Child order matches adapter order because the list starts unscrolled.
        waitUntil { list.adapter!!.itemCount == 7 && list.childCount > 1 }
        assertEquals("Sunday", list.getChildAt(0).findViewById<TextView>(R.id.tv_day).text.toString())
        list.getChildAt(1).performClick()
        val items = follow(days)
        assertTrue(items is AddItemActivity)
        assertEquals("Lunch", items.intent.getStringExtra("menu"))
        assertEquals("Monday", items.intent.getStringExtra("day"))
        assertEquals(1, items.intent.getIntExtra("pos", -1))
        days.findViewById<View>(R.id.back).performClick()
        assertTrue(days.isFinishing)
    }

    @Test
    fun mealItemsAreAddedEditedAndDeleted() {
        // pos 1 is Monday, and its items are stored under day 2. The stored day is pos + 1,
        // counting Sunday as 1 as Calendar.DAY_OF_WEEK does.
        val items = openDay(R.id.tv_breakfast, 1)
        val name = items.findViewById<EditText>(R.id.ed_item_name)
        val add = items.findViewById<TextView>(R.id.tv_add)
        val list = items.findViewById<RecyclerView>(R.id.rv_menu_items)
        // An empty name is refused with an error on the field, and nothing is stored.
        add.performClick()
        assertEquals("Please Add Title", name.error)
        assertTrue(db { it.menuItemDao().all() }.isEmpty())

        name.setText("Eggs")
        add.performClick()
        waitUntil { rows(list) == listOf("Eggs") }
        assertEquals(listOf("Eggs"), db { it.menuItemDao().allMenuItems(2, "Breakfast") }.map { it.title })

        // Tapping a row loads its title into the same field, so the next ADD updates that row in
        // place instead of adding a second one, and afterwards the button reads ADD again.
        list.getChildAt(0).performClick()
        assertEquals("Eggs", name.text.toString())
        name.setText("Toast")
        add.performClick()
        waitUntil { rows(list) == listOf("Toast") }
        assertEquals("ADD", add.text.toString())

        // Delete asks first, and only the positive button removes the row from both the list and
        // the database.
        list.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        val ask = latestDialog()
        assertEquals("Do you want to delete Breakfast item?",
            ask.findViewById<TextView>(android.R.id.message).text.toString())
        clickButton(ask, BUTTON_POSITIVE)
        waitUntil { list.childCount == 0 }
        assertTrue(db { it.menuItemDao().all() }.isEmpty())
    }

    /** Stores dinner items for the weekday day (1 = Sunday). */
    private fun addDinner(day: Int, vararg titles: String) =
        db { base -> titles.forEach { base.menuItemDao().insert(ItemMenu(null, it, day, "Dinner")) } }

    /** Picks hour:minute for the dinner of the weekday at pos (0 = Sunday) and saves; returns the screen Save opened. */
    private fun saveDinner(pos: Int, hour: Int, minute: Int): Activity {
        val items = openDay(R.id.tv_dinner, pos)
        items.findViewById<View>(R.id.tv_time).performClick()
        val picker = latestDialog() as TimePickerDialog
        // updateTime only moves the picker. The screen takes the time when the positive button
        // fires its listener.
        picker.updateTime(hour, minute)
        clickButton(picker, BUTTON_POSITIVE)
        // The label is zero-padded: 0 and 0 show as "00:00", and 19 and 30 as "19:30".
        assertEquals("%02d:%02d".format(hour, minute), items.findViewById<TextView>(R.id.tv_time).text.toString())
        items.findViewById<View>(R.id.btn_save).performClick()
        // Save leads on to another screen, which the callers check is TodayMenuActivity.
        return follow(items)
    }

    /**
     * Turns an alarm's trigger time into a Calendar in the default time zone, for reading its
     * weekday, hour and minute.
     */
    private fun at(alarm: ShadowAlarmManager.ScheduledAlarm) = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }

    @Test
    fun savingAMealSetsAWeeklyReminderAndNoItemsCancelIt() {
        // Yesterday at 23:59, or on Sundays tomorrow at 00:00: the next reminder is due within the coming week.
        val now = Calendar.getInstance()
        val sunday = now[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
        // day is a Calendar.DAY_OF_WEEK number (Sunday 1), and day - 1 is its pos on the days
        // screen. On a Wednesday (4), dinner goes on Tuesday (3) at pos 2, and the next Tuesday
        // 23:59 is about six days away.
        val day = if (sunday) Calendar.MONDAY else now[Calendar.DAY_OF_WEEK] - 1
        val (hour, minute) = if (sunday) 0 to 0 else 23 to 59
        addDinner(day, "Soup", "Fish", "Rice", "Cake")
        // The first save at 12:00 makes a plan row and an alarm. The second save at the target
        // time must replace both, which the single() and size checks below prove.
        assertTrue(saveDinner(day - 1, 12, 0) is TodayMenuActivity)
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        assertTrue(saveDinner(day - 1, hour, minute) is TodayMenuActivity)
        // Waits for the replacement alarm specifically, because the 12:00 one from the first save
        // is already there.
        waitUntil { alarms.scheduledAlarms.any { at(it)[Calendar.HOUR_OF_DAY] == hour } }
        // weekdays is indexed by Calendar.DAY_OF_WEEK, so weekdays[day] is the stored day name,
        // for example "Tuesday" for 3.
        assertEquals(1, db { it.menuDao().allMenuItems(DateFormatSymbols.getInstance().weekdays[day], "Dinner") }.size)
        val alarm = alarms.scheduledAlarms.single()
        // A weekly repeat: 7 × 86,400,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.intervalMs)
        val due = at(alarm)
        assertEquals(listOf(day, hour, minute), listOf(due[Calendar.DAY_OF_WEEK], due[Calendar.HOUR_OF_DAY], due[Calendar.MINUTE]))
        // The first trigger is strictly after now and at most one week ahead, so a time already
        // past this week moves to next week.
        assertTrue(alarm.triggerAtMs > now.timeInMillis && alarm.triggerAtMs <= now.timeInMillis + AlarmManager.INTERVAL_DAY * 7)
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals("Dinner", broadcast.getStringExtra("menu"))
        // Only the first three items reach the broadcast, each preceded by a comma and a space.
        // Cake, the fourth, is left out.
        assertEquals(", Soup, Fish, Rice", broadcast.getStringExtra("item"))

        // Once every item is gone, saving the same day cancels the alarm instead of setting one.
        db { base -> base.menuItemDao().all().forEach { base.menuItemDao().deleteItem(it) } }
        val items = openDay(R.id.tv_dinner, day - 1)
        items.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(follow(items) is TodayMenuActivity)
        waitUntil { alarms.scheduledAlarms.isEmpty() }
        // A day that has no plan row yet opens today's menu too.
        assertTrue(saveDinner(day % 7, hour, minute) is TodayMenuActivity)
    }

    @Test
    fun todaysMenuListsEachMealsItems() {
        // Today's DAY_OF_WEEK number. day % 7 + 1 is tomorrow's, wrapping Saturday (7) to Sunday
        // (1), so Pizza must not appear today.
        val day = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        db {
            it.menuDao().insert(MenuDetail(null, "Lunch", today, "", "", "", "", "Lunch", day))
            it.menuItemDao().insert(ItemMenu(null, "Eggs", day, "Breakfast"))
            it.menuItemDao().insert(ItemMenu(null, "Soup", day, "Dinner"))
            it.menuItemDao().insert(ItemMenu(null, "Pizza", day % 7 + 1, "Lunch"))
        }
        // Each meal section lists only today's items for that meal, so Lunch stays empty even
        // though a Lunch plan row exists.
        val menu = launch()
        val lists = listOf(R.id.ll_breakfast, R.id.ll_lunch, R.id.ll_dinner).map { menu.findViewById<LinearLayout>(it) }
        waitUntil { lists[2].childCount > 0 }
        assertEquals(listOf(listOf("Eggs"), listOf(), listOf("Soup")),
            lists.map { ll -> (0 until ll.childCount).map { (ll.getChildAt(it) as TextView).text.toString() } })
        // A section with items shows menu_up, and an empty one shows menu_down.
        assertEquals(listOf(R.drawable.menu_up, R.drawable.menu_down, R.drawable.menu_up),
            listOf(R.id.iv_menu_up_down, R.id.iv_menu_up_down1, R.id.iv_menu_up_down2)
                .map { shadowOf(menu.findViewById<ImageView>(it).drawable).createdFromResId })

        menu.findViewById<View>(R.id.iv_home).performClick()
        assertTrue(follow(menu) is HomeActivity)
        // The first back press only warns with a toast and keeps the screen. The second press
        // finishes it.
        menu.findViewById<View>(R.id.back).performClick()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(menu.isFinishing)
        menu.findViewById<View>(R.id.back).performClick()
        assertTrue(menu.isFinishing)
    }

    /** Fills the Other form through its pickers, on 5 Mar 2030 at hour:05, and saves it. */
    private fun addOther(other: Activity, title: String, detail: String, hour: Int) {
        other.findViewById<View>(R.id.tv_add).performClick()
        val form = latestDialog()
        form.findViewById<TextInputEditText>(R.id.tv_title).setText(title)
        form.findViewById<TextInputEditText>(R.id.tv_detail).setText(detail)
        // The date and time fields open their pickers when they gain focus, not when clicked, so
        // requestFocus is what brings each dialog up.
        form.findViewById<View>(R.id.tv_date).requestFocus()
        val datePicker = latestDialog() as DatePickerDialog
        datePicker.updateDate(2030, Calendar.MARCH, 5)
        clickButton(datePicker, BUTTON_POSITIVE)
        form.findViewById<View>(R.id.tv_time).requestFocus()
        val timePicker = latestDialog() as TimePickerDialog
        timePicker.updateTime(hour, 5)
        clickButton(timePicker, BUTTON_POSITIVE)
        // The date label reads day, short month name and year, so 2030, March, 5 shows as "5 Mar,
        // 2030".
        assertEquals("5 Mar, 2030", form.findViewById<TextView>(R.id.tv_date).text.toString())
        assertEquals("$hour:05", form.findViewById<TextView>(R.id.tv_time).text.toString())
        form.findViewById<View>(R.id.btn_save).performClick()
    }

    /**
     * clear() drops the current seconds and milliseconds, so for hour 14 this is exactly
     * 14:05:00.000 local time, the same as an alarm set from the pickers.
     */
    private fun march5At(hour: Int) = Calendar.getInstance().apply { clear(); set(2030, Calendar.MARCH, 5, hour, 5) }.timeInMillis

    @Test
    fun otherRemindersAreAddedEditedAndDeleted() {
        val home = home()
        home.findViewById<View>(R.id.tv_other).performClick()
        val other = follow(home)
        addOther(other, "Dentist", "Checkup", 14)
        val list = other.findViewById<RecyclerView>(R.id.rv_others)
        // Both conditions must hold, because the row and the alarm may appear at different
        // moments.
        waitUntil { rows(list) == listOf("Dentist") && alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        // An intervalMs of 0 means a one-time alarm, unlike the weekly meal reminders.
        assertEquals(0, alarm.intervalMs)
        assertEquals(march5At(14), alarm.triggerAtMs)
        // Other reminders are broadcast under the meal name Others and are stored with an empty
        // dayName, as the queries with "" below show.
        assertEquals("Others", shadowOf(alarm.operation).savedIntent.getStringExtra("menu"))
        addOther(other, "Gym", "Legs", 18)
        waitUntil { rows(list).size == 2 }

        // Tapping a row first shows a preview. Its Edit button opens the form already filled in,
        // here with the stored date.
        list.getChildAt(0).performClick()
        val preview = latestDialog()
        assertEquals("Checkup", preview.findViewById<TextView>(R.id.tv_details).text.toString())
        preview.findViewById<View>(R.id.btn_edit).performClick()
        val form = latestDialog()
        assertEquals("5 Mar, 2030", form.findViewById<TextView>(R.id.tv_date).text.toString())
        form.findViewById<TextInputEditText>(R.id.tv_title).setText("Doctor")
        form.findViewById<View>(R.id.btn_save).performClick()
        // The edit keeps the entry in its place: Doctor replaces Dentist ahead of Gym, and no
        // third row appears.
        waitUntil { rows(list) == listOf("Doctor", "Gym") }
        assertEquals(listOf("Doctor", "Gym"), db { it.menuDao().allMenuItems("", "Others") }.map { it.title })
        // The edit replaces its own entry's alarm and leaves the other entry's.
        assertEquals(listOf(march5At(14), march5At(18)), alarms.scheduledAlarms.map { it.triggerAtMs }.sorted())

        // Deletion goes through a confirmation, and its positive button removes the first entry
        // from both the list and the database.
        list.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        clickButton(latestDialog(), BUTTON_POSITIVE)
        waitUntil { rows(list) == listOf("Gym") }
        assertEquals(listOf("Gym"), db { it.menuDao().allMenuItems("", "Others") }.map { it.title })
    }

    @Test
    fun firedReminderShowsTheMealAndItsItems() {
        addDinner(Calendar.TUESDAY, "Soup", "Fish")
        // Calendar.TUESDAY is 3, so its pos on the days screen is 2.
        saveDinner(2, 19, 30)
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        // send fires the scheduled broadcast as the alarm would, so the receiver runs without
        // waiting for 19:30.
        alarms.scheduledAlarms.single().operation!!.send()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        // Two items give "Dinner, Soup, Fish": the meal name followed by the item string, which
        // starts with ", ".
        assertEquals("Dinner, Soup, Fish", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(TodayMenuActivity::class.java.name,
            shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
