/*
 * Lets the user keep a list of item titles for one menu of one day, stored in Room, and schedule a
 * weekly reminder alarm for that menu. onCreate reads the menu name, day and position extras, and
 * onResume builds the list adapter and loads the rows. Each add, edit or delete writes on a
 * background thread and then reloads the list after a short delay through refreshData. The time
 * picked in the dialog is kept in cal until saveDetail reads it. Saving either cancels the day's
 * alarms when the list is empty, or stores a day row and passes its id to setAlaram as the alarm
 * request code, and then opens TodayMenuActivity.
 */
package com.rensadex.daicook.activities

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensadex.daicook.R
import com.rensadex.daicook.adapters.MenuAdapter
import com.rensadex.daicook.models.ItemMenu
import com.rensadex.daicook.models.MenuDetail
import com.rensadex.daicook.models.RoomSingleton
import com.rensadex.daicook.service.AlaramReceiver
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_add_item.*
import java.text.SimpleDateFormat
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The activity is the click listener for its own four views, and onClick dispatches on the view
 * id.
 */
class AddItemActivity : AppCompatActivity(), View.OnClickListener {
    private var menu = ""
    private var days = ""
    /**
     * Set in onCreate to the pos extra plus one. It filters this menu's items in Room and is also
     * passed to setAlaram as the Calendar.DAY_OF_WEEK value, where 1 is Sunday and 7 is Saturday.
     */
    var menuId = 0
    /**
     * Row id of the item last tapped in the list. addDetail updates this row while tv_add shows
     * anything other than ADD.
     */
    var selectedItemId = 0
    private lateinit var mDb: RoomSingleton
    var insertRecordId: Long = 0
    /**
     * Id of the day row written by saveDetail. setAlaram uses it as the PendingIntent request
     * code, so saving again with the same row id replaces the earlier PendingIntent.
     */
    var insertDetailId: Long = 0
    var menuList = ArrayList<ItemMenu>()
    lateinit var mAdapter: MenuAdapter
    /**
     * Holds the picked reminder time. Until the picker is used, it keeps the time the activity was
     * created, and saveDetail uses that time.
     */
    var cal: Calendar = Calendar.getInstance()
    /**
     * Filled only in saveDetail, as two-digit text taken from cal.
     */
    private lateinit var hour: String
    private lateinit var min: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_item)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // Alpha runs from 0 to 255, so 16 leaves the background about 6% opaque.
        c1.background.setAlpha(16)
        // Both extras are required: if one is missing, the !! throws and onCreate fails.
        menu = intent.getStringExtra("menu")!!
        days = intent.getStringExtra("day")!!
        menuId = intent.getIntExtra("pos", 0)
        Log.i("MENU_IDD", menuId.toString())
        // A pos of 0 becomes 1, and with no pos extra the default 0 also gives 1.
        menuId = menuId + 1
        tv_day_name.text = days
        tv_menu_name.text = "$menu Menu"
        ed_item_name.hint = "Add $menu Item"
        mDb = RoomSingleton.getInstance(applicationContext)
        Log.i("MENU", menu)
        btn_save.setOnClickListener(this)
        back.setOnClickListener(this)
        tv_add.setOnClickListener(this)
        tv_time.setOnClickListener(this)
    }

    private fun showTimePickerDialog( calendar: Calendar) {

        // The listener writes into the calendar passed in and then stores that same object as cal.
        val timeSetListener =
            TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minute
                // Example: picking 7:05 PM shows 19:05, while the dialog itself uses a 12-hour
                // clock because its last argument is false.
                tv_time.text = SimpleDateFormat("HH:mm").format(calendar.time)
                setCalendar(calendar)
            }
        TimePickerDialog(
            this, timeSetListener, calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE], false
        ).show()
    }

    private fun setCalendar(calendar: Calendar) {
        this.cal = calendar
    }
    fun getCalendar(): Calendar {
        return cal
    }
    // Schedules a weekly repeating reminder listing up to three items of this menu
    fun setAlaram(weekofDay: Int, calendar: Calendar) {

        Log.i("GET_IDD1523", insertDetailId.toString())
        var itemName = ""
        val broadCast = Intent(this, AlaramReceiver::class.java)
        // The title query runs off the main thread. The intent extras and the AlarmManager call
        // come after it, in uiThread.
        doAsync {
            val titles = mDb.menuItemDao().getTitle(menuId, menu)
            // Example: titles Eggs and Toast give itemName ", Eggs, Toast", because each title is
            // appended after a comma.
            for (i in 0 until titles.size) {
                Log.i("ITEM_NM", titles[i])
                if(titles.size >=3){
                    if (i==3) {
                        break
                    }
                    itemName = "$itemName, ${titles[i]}"
                }else{
                    itemName = "$itemName, ${titles[i]}"
                }
            }
            uiThread {
                Log.i("ITEMS", itemName)
                broadCast.putExtra("menu", menu)
                broadCast.putExtra("item", itemName)
                broadCast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val alaramManager =
                    getSystemService(ALARM_SERVICE) as AlarmManager
                val currentTime = Calendar.getInstance()
                // The weekday is the menuId passed in, set within the current week. A trigger time
                // that has then already passed is pushed forward by 7 days.
                calendar.set(Calendar.DAY_OF_WEEK, weekofDay)
                if (currentTime.timeInMillis >= calendar.timeInMillis) {
                    val day = (7 + calendar.get(Calendar.DAY_OF_WEEK) - calendar.get(
                        Calendar.DAY_OF_WEEK
                    )) % 7
                    calendar.add(Calendar.DATE, if (day == 0) 7 else day)
                }
                // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code and
                // intent, so the receiver gets the new menu and item extras.
                val pendingIntent = PendingIntent.getBroadcast(
                    this@AddItemActivity, insertDetailId.toInt(), broadCast,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )
                Log.i("Time1523", calendar.time.toString())
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // An inexact repeating alarm lets the system shift delivery. INTERVAL_DAY * 7
                    // is 604,800,000 ms, which is one week.
                    alaramManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis,
                        AlarmManager.INTERVAL_DAY * 7,
                        pendingIntent
                    )
                } else {
                    alaramManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis,
                        AlarmManager.INTERVAL_DAY * 7,
                        pendingIntent
                    )
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // mAdapter is assigned only below this call. The uiThread block is posted from a
        // background thread, so it runs after onResume returns, when mAdapter exists.
        loadAllData()
        rv_menu_items!!.layoutManager = LinearLayoutManager(this@AddItemActivity)
        // A new adapter is built on each resume, over the same menuList object that loadAllData
        // refills.
        mAdapter = MenuAdapter(this@AddItemActivity, menuList, object : MenuAdapter.ClickInterface {
            // Tapping an item moves its title into the edit field and switches addDetail into
            // update mode.
            override fun onClick(title: String, id: Int, menuId: Int) {
                ed_item_name.setText(title)
                ed_item_name.requestFocus()
                ed_item_name.setSelection(title.length)
                tv_add.text = "Save"
                selectedItemId = id
            }

            override fun onDelete(title: String, id: Int, menuId: Int) {
                showAlertDialog(title, id, menu, menuId)
            }
        })
        rv_menu_items.adapter = mAdapter
    }

    fun showAlertDialog(title: String, id: Int, text: String, menuId: Int) {
        val builder =
            AlertDialog.Builder(this)
        builder.setMessage("Do you want to delete $text item?")
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    doAsync {
                        // The row is rebuilt from the tapped values: menuId here is the adapter's
                        // parameter, while menu is this activity's field.
                        mDb.menuItemDao().deleteItem(ItemMenu(id, title, menuId, menu))
                    }
                    // Runs without waiting for the delete, and refreshData only delays the reload.
                    refreshData()
                })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        val alert = builder.create()
        alert.show()
    }

    fun loadAllData() {
        doAsync {
            val notes = mDb.menuItemDao().allMenuItems(menuId, menu)
            // The adapter's list changes only on the main thread, where the adapter reads it.
            uiThread {
                menuList.clear()
                for (n in notes) {
                    // n.id!! throws if a loaded row has no id.
                    val item = ItemMenu(n.id!!, n.title, n.menuId, n.categoryName)
                    menuList.add(item)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    fun refreshData() {
        // Ticks every 100 ms doing nothing and reloads the list when it finishes after 200 ms. The
        // wait is not tied to the end of any background write.
        object : CountDownTimer(200, 100) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                loadAllData()
            }
        }.start()
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view. Only these four ids are handled, and any other view is
        // ignored.
        if (v!!.id == R.id.btn_save) {
            saveDetail()
        }else if (v.id == R.id.back) {
            onBackPressed()
        } else if (v.id == R.id.tv_add) {
            addDetail()
        }else if (v.id == R.id.tv_time) {
            // matches requires the whole name to equal the pattern, so only Breakfast, Lunch and
            // Dinner open the picker. For any other menu, cal stays unchanged. Each picker starts
            // from the current time.
            if (menu.matches(Regex("Breakfast"))) {
                showTimePickerDialog(Calendar.getInstance())
            } else if (menu.matches(Regex("Lunch"))) {
                showTimePickerDialog(Calendar.getInstance())
            } else if (menu.matches(Regex("Dinner"))) {
                showTimePickerDialog(Calendar.getInstance())
            }
        }
    }

    private fun addDetail() {

        // An empty Regex matches only the empty string, so a title made of spaces passes.
        if (ed_item_name.text.toString().matches(Regex(""))) {
            ed_item_name.error = "Please Add Title"
            ed_item_name.requestFocus()
            return
        }
        // Read here: the field is cleared below, before the background insert or update runs.
        val title = ed_item_name.text.toString()
        // The button text sets the mode. "ADD" inserts a new row, and any other text (set to
        // "Save" when an item is tapped) updates row selectedItemId.
        if (tv_add.text.toString().matches(Regex("ADD"))) {
            doAsync {
                insertRecordId = mDb.menuItemDao().insert(
                    ItemMenu(null, title, menuId, menu)
                )

            }
            // The toast and the field reset happen at once, without waiting for the insert.
            val myToast = Toast.makeText(this, "$menu Item Added", Toast.LENGTH_SHORT)
            myToast.show()
            ed_item_name.setText("")
        } else {
            doAsync {
                mDb.menuItemDao().updateItem(selectedItemId, title)
            }
            ed_item_name.setText("")
            // Resetting the text returns the next addDetail call to insert mode.
            tv_add.text = "ADD"
        }
        refreshData()
    }

    private fun saveDetail() {
        doAsync {
            val items = mDb.menuItemDao().allMenuItems(menuId,menu)
            Log.i("SIZE", items.size.toString())
            // When there are no items, the alarms of every stored row for this day and menu are
            // cancelled. Intent matching ignores extras, so the receiver class and the row id as
            // request code select the PendingIntent.
            if (items.isEmpty()) {
                val details = mDb.menuDao().allMenuItems(days,menu)
                for (detail in details) {
                    Log.i("GET_12333", detail.id.toString())
                    val menuIntent = Intent(this@AddItemActivity, AlaramReceiver::class.java)
                    val menuPendingIntent = PendingIntent.getBroadcast(
                        this@AddItemActivity, detail.id!!, menuIntent, 0
                    )
                    val menuAlarmManager =
                        getSystemService(ALARM_SERVICE) as AlarmManager
                    menuAlarmManager.cancel(menuPendingIntent)
                }
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, leaving TodayMenuActivity. Older API levels finish only this
                // activity.
                startActivity(Intent(this@AddItemActivity, TodayMenuActivity::class.java))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity()
                } else {
                    finish()
                }


            }else {

                // The row id has to be assigned before setAlaram reads it as the alarm request
                // code. The day's row for this menu is replaced, so a later save replaces its alarm.
                insertDetailId = mDb.menuDao().insert(
                    MenuDetail(
                        mDb.menuDao().allMenuItems(days, menu).firstOrNull()?.id,
                        menu,
                        days,
                        "",
                        "",
                        "",
                        "",
                        menu,
                        menuId
                    )
                )
                // Example: a picked time of 19:05 gives hour "19" and min "05", so the reminder is
                // set for 19:05:00 today before setAlaram moves it to the menuId weekday.
                doAsync {
                    val calendar = Calendar.getInstance()
                    cal = getCalendar()
                    hour = SimpleDateFormat("HH").format(cal.time)
                    min = SimpleDateFormat("mm").format(cal.time)
                    calendar[Calendar.HOUR_OF_DAY] = hour.toInt()
                    calendar[Calendar.MINUTE] = min.toInt()
                    calendar[Calendar.SECOND] = 0
                    // setAlaram reads insertDetailId, which was assigned before this block was
                    // started.
                    setAlaram(menuId, calendar)
                    startActivity(Intent(this@AddItemActivity, TodayMenuActivity::class.java))

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity()
                    } else {
                        finish()
                    }
                }
            }
        }
    }
}
