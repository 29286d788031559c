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
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** One test for each job of the app, from the launcher, on data each test makes. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val today = SimpleDateFormat("EEEE").format(Date())
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun startOpensHomeOrTodaysMenu() {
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
        assertEquals("Breakfast", days.intent.getStringExtra("text"))
        home.findViewById<View>(R.id.tv_other).performClick()
        assertTrue(follow(home) is OtherActivity)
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
        val items = openDay(R.id.tv_breakfast, 1)
        val name = items.findViewById<EditText>(R.id.ed_item_name)
        val add = items.findViewById<TextView>(R.id.tv_add)
        val list = items.findViewById<RecyclerView>(R.id.rv_menu_items)
        add.performClick()
        assertEquals("Please Add Title", name.error)
        assertTrue(db { it.menuItemDao().all() }.isEmpty())

        name.setText("Eggs")
        add.performClick()
        waitUntil { rows(list) == listOf("Eggs") }
        assertEquals(listOf("Eggs"), db { it.menuItemDao().allMenuItems(2, "Breakfast") }.map { it.title })

        list.getChildAt(0).performClick()
        assertEquals("Eggs", name.text.toString())
        name.setText("Toast")
        add.performClick()
        waitUntil { rows(list) == listOf("Toast") }
        assertEquals("ADD", add.text.toString())

        list.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        val ask = latestDialog()
        assertEquals("Do you want to delete Breakfast item?",
            ask.findViewById<TextView>(android.R.id.message).text.toString())
        clickButton(ask, BUTTON_POSITIVE)
        waitUntil { list.childCount == 0 }
        assertTrue(db { it.menuItemDao().all() }.isEmpty())
    }

    /** Stores items for Tuesday's dinner, picks 19:30 and saves; returns the screen Save opened. */
    private fun saveTuesdayDinner(vararg titles: String): Activity {
        db { base -> titles.forEach { base.menuItemDao().insert(ItemMenu(null, it, 3, "Dinner")) } }
        val items = openDay(R.id.tv_dinner, 2)
        items.findViewById<View>(R.id.tv_time).performClick()
        val picker = latestDialog() as TimePickerDialog
        picker.updateTime(19, 30)
        clickButton(picker, BUTTON_POSITIVE)
        assertEquals("19:30", items.findViewById<TextView>(R.id.tv_time).text.toString())
        items.findViewById<View>(R.id.btn_save).performClick()
        return follow(items)
    }

    @Test
    fun savingAMealSetsAWeeklyReminderAndNoItemsCancelIt() {
        assertTrue(saveTuesdayDinner("Soup", "Fish", "Rice", "Cake") is TodayMenuActivity)
        assertEquals(1, db { it.menuDao().allMenuItems("Tuesday", "Dinner") }.size)
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(Calendar.TUESDAY, 19, 30), listOf(at[Calendar.DAY_OF_WEEK], at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals("Dinner", broadcast.getStringExtra("menu"))
        assertEquals(", Soup, Fish, Rice", broadcast.getStringExtra("item"))

        db { base -> base.menuItemDao().all().forEach { base.menuItemDao().deleteItem(it) } }
        val items = openDay(R.id.tv_dinner, 2)
        items.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(follow(items) is TodayMenuActivity)
        waitUntil { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun todaysMenuListsEachMealsItems() {
        val day = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        db {
            it.menuDao().insert(MenuDetail(null, "Lunch", today, "", "", "", "", "Lunch", day))
            it.menuItemDao().insert(ItemMenu(null, "Eggs", day, "Breakfast"))
            it.menuItemDao().insert(ItemMenu(null, "Soup", day, "Dinner"))
            it.menuItemDao().insert(ItemMenu(null, "Pizza", day % 7 + 1, "Lunch"))
        }
        val menu = launch()
        val lists = listOf(R.id.ll_breakfast, R.id.ll_lunch, R.id.ll_dinner).map { menu.findViewById<LinearLayout>(it) }
        waitUntil { lists[2].childCount > 0 }
        assertEquals(listOf(listOf("Eggs"), listOf(), listOf("Soup")),
            lists.map { ll -> (0 until ll.childCount).map { (ll.getChildAt(it) as TextView).text.toString() } })
        assertEquals(listOf(R.drawable.menu_up, R.drawable.menu_down, R.drawable.menu_up),
            listOf(R.id.iv_menu_up_down, R.id.iv_menu_up_down1, R.id.iv_menu_up_down2)
                .map { shadowOf(menu.findViewById<ImageView>(it).drawable).createdFromResId })

        menu.findViewById<View>(R.id.iv_home).performClick()
        assertTrue(follow(menu) is HomeActivity)
        menu.findViewById<View>(R.id.back).performClick()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(menu.isFinishing)
        menu.findViewById<View>(R.id.back).performClick()
        assertTrue(menu.isFinishing)
    }

    /** Opens the Other form from Home, fills it through its pickers and saves it. */
    private fun addOther(title: String, detail: String): Activity {
        val home = home()
        home.findViewById<View>(R.id.tv_other).performClick()
        val other = follow(home)
        other.findViewById<View>(R.id.tv_add).performClick()
        val form = latestDialog()
        form.findViewById<TextInputEditText>(R.id.tv_title).setText(title)
        form.findViewById<TextInputEditText>(R.id.tv_detail).setText(detail)
        form.findViewById<View>(R.id.tv_date).requestFocus()
        val datePicker = latestDialog() as DatePickerDialog
        datePicker.updateDate(2030, Calendar.MARCH, 5)
        clickButton(datePicker, BUTTON_POSITIVE)
        form.findViewById<View>(R.id.tv_time).requestFocus()
        val timePicker = latestDialog() as TimePickerDialog
        timePicker.updateTime(14, 5)
        clickButton(timePicker, BUTTON_POSITIVE)
        assertEquals("5 Mar, 2030", form.findViewById<TextView>(R.id.tv_date).text.toString())
        assertEquals("14:05", form.findViewById<TextView>(R.id.tv_time).text.toString())
        form.findViewById<View>(R.id.btn_save).performClick()
        return other
    }

    @Test
    fun otherRemindersAreAddedEditedAndDeleted() {
        val other = addOther("Dentist", "Checkup")
        val list = other.findViewById<RecyclerView>(R.id.rv_others)
        waitUntil { rows(list) == listOf("Dentist") && alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(0, alarm.intervalMs)
        assertEquals(Calendar.getInstance().apply { clear(); set(2030, Calendar.MARCH, 5, 14, 5) }.timeInMillis,
            alarm.triggerAtMs)
        assertEquals("Others", shadowOf(alarm.operation).savedIntent.getStringExtra("menu"))

        list.getChildAt(0).performClick()
        val preview = latestDialog()
        assertEquals("Checkup", preview.findViewById<TextView>(R.id.tv_details).text.toString())
        preview.findViewById<View>(R.id.btn_edit).performClick()
        val form = latestDialog()
        assertEquals("5 Mar, 2030", form.findViewById<TextView>(R.id.tv_date).text.toString())
        form.findViewById<TextInputEditText>(R.id.tv_title).setText("Doctor")
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { rows(list) == listOf("Doctor") }
        assertEquals(listOf("Doctor"), db { it.menuDao().allMenuItems("", "Others") }.map { it.title })

        list.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        clickButton(latestDialog(), BUTTON_POSITIVE)
        waitUntil { list.childCount == 0 }
        assertTrue(db { it.menuDao().allMenuItems("", "Others") }.isEmpty())
    }

    @Test
    fun firedReminderShowsTheMealAndItsItems() {
        saveTuesdayDinner("Soup", "Fish")
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        alarms.scheduledAlarms.single().operation!!.send()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        assertEquals("Dinner, Soup, Fish", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(TodayMenuActivity::class.java.name,
            shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
