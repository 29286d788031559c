/*
 * Shows a list of reminder entries filed under "Others", lets the user add, edit and delete them,
 * and schedules an alarm for each one. Rows are read and written through the menuDao of
 * RoomSingleton on background threads with doAsync, and the results come back to the main thread
 * with uiThread. Saving a dialog inserts or updates a row and then reloads the list. It then
 * schedules an alarm whose PendingIntent request code is the row id, kept in insertId. Deleting a
 * row cancels the PendingIntent with that same request code.
 */
package com.rensadex.daicook.activities

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensadex.daicook.R
import com.rensadex.daicook.adapters.OtherAdapter
import com.rensadex.daicook.models.MenuDetail
import com.rensadex.daicook.models.RoomSingleton
import com.rensadex.daicook.service.AlaramReceiver
import com.google.android.gms.ads.AdRequest
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_other.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Listens for its own clicks so that onClick can route both the back button and the add button.
 */
class OtherActivity : AppCompatActivity(),View.OnClickListener {
    private lateinit var mDb: RoomSingleton

    lateinit var adapter: OtherAdapter

    /**
     * Filled only on the main thread in loadAllData, and the same instance is passed to each new
     * adapter.
     */
    var otherList = ArrayList<MenuDetail>()
    /**
     * Shared pattern: the date picker writes dates in this format and setAlaram parses them back
     * with it, so the two must stay the same.
     */
    private lateinit var format: SimpleDateFormat

    /**
     * Written on the background thread after an insert or update and read by setAlaram on the UI
     * thread, where it becomes the alarm's request code.
     */
    var insertId : Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Alpha runs from 0 to 255, so 16 leaves the background of c1 almost transparent.
        c1.background.alpha = 16
        mDb = RoomSingleton.getInstance(applicationContext)
        format = SimpleDateFormat("d MMM, yyyy")

        tv_add.setOnClickListener(this)
        back.setOnClickListener(this)
    }

    /**
     * text chooses the mode: exactly "Add" inserts a new row, and any other value updates the row
     * with the given id. The other arguments fill the fields, so the add button passes empty
     * strings and id 0.
     */
    fun showOtherDialog(
        text: String, title: String, detail: String, date: String,
        time: String, id: Int
    ) {
        val dialog = getDialog(R.layout.other_popup)
        val save = dialog.findViewById<TextView>(R.id.btn_save)
        val cancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val tvTitle = dialog.findViewById<TextInputEditText>(R.id.tv_title)
        val detailTv = dialog.findViewById<TextInputEditText>(R.id.tv_detail)
        val tvDate = dialog.findViewById<TextInputEditText>(R.id.tv_date)
        val tvTime = dialog.findViewById<TextInputEditText>(R.id.tv_time)
        tvTitle.setText(title)
        detailTv.setText(detail)
        tvDate.setText(date)
        tvTime.setText(time)

        // Date and time are filled only by pickers that open on focus, which keeps their text in
        // the formats that setAlaram parses.
        setFocus("Date", tvDate)
        setFocus("Time", tvTime)

        cancel.setOnClickListener { dialog.dismiss() }

        save.setOnClickListener {

            // A regex built from an empty string matches only empty text, so a field holding only
            // spaces passes this check.
            if (tvTitle.text.toString().matches("".toRegex())) {
                setError(tvTitle, "Title")
                return@setOnClickListener
            }
            if (detailTv.text.toString().matches("".toRegex())) {
                setError(detailTv, "Details")
                return@setOnClickListener
            }
            if (tvDate.text.toString().matches("".toRegex())) {
                setError(tvDate, "Date")
                return@setOnClickListener
            }
            if (tvTime.text.toString().matches("".toRegex())) {
                setError(tvTime, "Time")
                return@setOnClickListener
            }

            doAsync {
                if (text.matches("Add".toRegex())) {
                    // Inserts with an empty day name and "Others" as both category and category
                    // name, which are the values that loadAllData queries by.
                    insertId = mDb.menuDao().insert(MenuDetail(null,
                        "Others","",
                        tvTitle.text.toString(),
                        detailTv.text.toString(),
                        tvDate.text.toString(),
                        tvTime.text.toString(),
                        "Others",0))

                } else {
                    mDb.menuDao().updateItem(id,tvTitle.text.toString(),detailTv.text.toString(),
                        tvDate.text.toString(),tvTime.text.toString())
                    insertId = id.toLong()

                }
                // This runs after the insert or update has returned, so setAlaram reads the new or
                // edited row's id from insertId.
                uiThread {
                    dialog.dismiss()
                    refreshData()
                    setAlaram(tvDate.text.toString(),tvTime.text.toString())
                }
            }
        }

    }

    /**
     * On focus, hides the soft keyboard and opens a date picker if text is "Date", or a time
     * picker for any other text, seeded with the current date or time.
     */
    private fun setFocus(text: String, tv: TextInputEditText) {
        tv.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tv.showSoftInputOnFocus = false
                } else {
                    tv.setTextIsSelectable(true)
                }

                // In the time branch this same Calendar is changed by the listener, but only its
                // hour and minute are read back.
                val c = Calendar.getInstance()
                if (text.matches("Date".toRegex())) {
                    val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        calendar.set(Calendar.MONTH, monthOfYear)
                        calendar.set(Calendar.YEAR, year)
                        // The day, month and year from the picker replace those fields of the
                        // current time, and only the date part is shown, through format.
                        tv.setText(format.format(calendar.time))
                        Log.i("FORMAT",format.format(calendar.time))
                    }
                    val dialog = DatePickerDialog(
                        this@OtherActivity,
                        dateSetListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                    )
                    dialog.show()
                } else {
                    val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        c.set(Calendar.MINUTE, minute)
                        // Always two-digit 24-hour output: picking 9:05 PM gives "21:05", even
                        // though the picker itself shows a 12-hour clock.
                        val sdf = SimpleDateFormat("HH:mm")
                        tv.setText(sdf.format(c.time))
                    }
                    TimePickerDialog(this@OtherActivity,timeSetListener,c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),false).show()
                }
            }
        }
    }

    /**
     * Puts the error on the field and moves focus to it, which for date or time fields also opens
     * their picker through setFocus.
     */
    internal fun setError(tv: TextView, text: String) {
        tv.error = "Please Add $text"
        tv.requestFocus()
    }

    // Schedules the reminder from a "d MMM, yyyy" date and an "HH:mm" time
    fun setAlaram(date: String, time: String){
        val calendar = Calendar.getInstance()
        // Throws if the date is not in the "d MMM, yyyy" pattern. After parsing, the calendar sits
        // at the start of that day.
        calendar.time = format.parse(date)!!
        Log.i("TIME", calendar.time.toString())

        Log.i("SUB", time.split(":")[0])

        // The time is split at ':' and its first and second parts set the hour and minute fields.
        calendar.set(Calendar.HOUR, Integer.parseInt(time.split(":")[0]))
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]))

        val hour = SimpleDateFormat("HH").format(calendar.time)
        val min = SimpleDateFormat("mm").format(calendar.time)
        Log.i("hour1", hour)
        Log.i("min", min)
        Log.i("TIME", calendar.time.toString())
        val alarmIntent = Intent(this, AlaramReceiver::class.java)
        alarmIntent.putExtra("menu", "Others")
        alarmIntent.putExtra("item", "")
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The row id becomes the request code. FLAG_CANCEL_CURRENT cancels any earlier
        // PendingIntent with the same code before making this one, so re-saving an edited row
        // stops its previous alarm from firing.
        val pendingIntent = PendingIntent.getBroadcast(this, insertId.toInt(), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.timeInMillis,pendingIntent)

    }

    /**
     * Waits 200 ms, then reloads in onFinish, and ignores the ticks. In the delete path the
     * background delete is not awaited, so the reload comes after this delay.
     */
    fun refreshData(){
        object : CountDownTimer(200, 100) {

            override fun onTick(l: Long) {

            }

            override fun onFinish() {
                loadAllData()
            }
        }.start()
    }

    fun loadAllData() {
        doAsync {
            // Queries with the same empty day name and "Others" category that showOtherDialog
            // writes on insert.
            val list = mDb.menuDao().allMenuItems("","Others")
            Log.i("SIZEEE", list.size.toString())

            uiThread {
                // The same list is cleared and refilled on each load, on the main thread where the
                // adapter reads it, then handed to a new adapter and layout manager.
                otherList.clear()
                for (detail in list) {
                    // Copies each row with its last field set to 0, and throws if a stored row has
                    // a null id.
                    otherList.add(MenuDetail(detail.id!!,detail.category, detail.dayName,detail.title,
                        detail.details,detail.date,detail.time, detail.categoryName,0))
                }
                rv_others.layoutManager = LinearLayoutManager(this@OtherActivity)
                adapter = OtherAdapter(this@OtherActivity,
                    otherList,
                    object : OtherAdapter.ClickInterface {
                        // Shows the row in a read-only dialog. Pressing Edit closes it and reopens
                        // the entry in showOtherDialog in edit mode with the row's id.
                        override fun onUpdate(
                            id: Int,
                            title: String, detail: String,
                            date: String, time: String
                        ) {
                            val dialog = getDialog(R.layout.other_edit_dialog)
                            val btnEdit = dialog.findViewById<TextView>(R.id.btn_edit)
                            val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
                            val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
                            val detailTv = dialog.findViewById<TextView>(R.id.tv_details)
                            val tvDate = dialog.findViewById<TextView>(R.id.tv_date)
                            val tvTime = dialog.findViewById<TextView>(R.id.tv_time)
                            tvTitle.text = title
                            detailTv.text = detail
                            tvDate.text = date
                            tvTime.text = time

                            btnCancel.setOnClickListener { dialog.dismiss() }
                            btnEdit.setOnClickListener {
                                dialog.dismiss()
                                showOtherDialog(
                                    "Edit", title, detail,
                                    date, time, id
                                )
                            }
                        }

                        override fun onDelete(
                            id: Int,
                            title: String,
                            detail: String, date: String, time: String
                        ) {
                            val builder = AlertDialog.Builder(this@OtherActivity)
                            builder.setMessage("Do you want to delete this item?")
                                .setPositiveButton(
                                    "Yes"
                                ) { _, _ ->
                                    doAsync {
                                        // Rebuilds the entity from the row's shown fields and the
                                        // constants used on insert, so the DAO receives the full
                                        // row to delete.
                                        mDb.menuDao().deleteItem(MenuDetail(id,"Others","",
                                            title,detail,date, time,"Others",0)
                                        )

                                    }
                                    // The row id is the request code that setAlaram used.
                                    val alarmIntent = PendingIntent.getBroadcast(this@OtherActivity, id,
                                        Intent(this@OtherActivity, AlaramReceiver::class.java), 0)
                                    (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarmIntent)
                                    refreshData()
                                }.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                            val alertDialog = builder.create()
                            alertDialog.show()
                        }
                    })
                rv_others.adapter = adapter
            }
        }
    }

    /**
     * Returns a dialog that is already showing, full width and centred, so callers only bind its
     * views and never call show.
     */
    fun getDialog(layout: Int): Dialog {
        val dialog = Dialog(this)
        dialog.setContentView(layout)
        val window = dialog.window
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.CENTER)
        dialog.show()
        return dialog
    }

    /**
     * Reloads on every resume, which also covers the first display, since onCreate does not load
     * the list.
     */
    override fun onResume() {
        super.onResume()
        loadAllData()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.back->{
                onBackPressed()
            }
            // Passing "Add" makes save insert, and id 0 is not used on that path.
            R.id.tv_add->{
                showOtherDialog("Add", "", "",
                    "", "",
                     0)
            }
        }
    }
}
