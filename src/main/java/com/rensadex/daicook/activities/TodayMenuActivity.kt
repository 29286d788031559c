package com.rensadex.daicook.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.rensadex.daicook.R
import com.rensadex.daicook.models.RoomSingleton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_today_menu.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TodayMenuActivity : AppCompatActivity(), View.OnClickListener {

    private var doubleBackToExitPressedOnce = false
    lateinit var mDb: RoomSingleton

//    This is where all activity begins
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_menu)

        val background = c1.background
        // Alpha ranges from 0 to 255, so 16 gives the background about 6% opacity.
        background.alpha = 16

//        Ads
        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(adRequest)

        // mDb is lateinit and must be assigned here, because onResume queries it right after
        // onCreate.
        mDb = RoomSingleton.getInstance(applicationContext)
        back.setOnClickListener(this)
        iv_home.setOnClickListener(this)
        iv_menu_up_down.setOnClickListener(this)
        iv_menu_up_down1.setOnClickListener(this)
        iv_menu_up_down2.setOnClickListener(this)
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

        // A second BACK within 2000 ms exits. After that the flag resets and the next BACK only
        // shows the toast again.
        Handler().postDelayed({ doubleBackToExitPressedOnce=false }, 2000)
    }

    fun fillData(value:String, ll_layout:LinearLayout){
        // Create dynamic TextView
        var tv = TextView(this@TodayMenuActivity)

        // Set the layout parameters for TextView
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, // Width of TextView
            LinearLayout.LayoutParams.WRAP_CONTENT)
        tv.layoutParams = layoutParams // Apply the layout parameters to TextView

        tv.text = value // Display menu title

        // Create a typeface from the asset folder
        val typeface: Typeface? = Typeface.createFromAsset(assets,
            "montserrat_regular.otf")
        tv.typeface = typeface

        //        Montserrat grey font = #9c9cb2
        tv.setTextColor(Color.parseColor("#9c9cb2"))
        // These padding values are raw pixels, not dp, so the 35 px indent looks narrower on
        // denser screens.
        tv.setPadding(35, 5, 0, 5)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f) // Set text size
        ll_layout.addView(tv) // Add the dynamic TextView on runtime to linear layout
    }

//    What happens if we go back to the activity again
    override fun onResume() {
        super.onResume()

        // Current day of week
        val calendar = Calendar.getInstance()
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). This number is the day key
        // passed to allMenuItems.
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

//        Clear linear layouts to avoid duplication on onResume
        ll_breakfast.removeAllViews()
        ll_lunch.removeAllViews()
        ll_dinner.removeAllViews()
        setUpDownArrow(ll_breakfast, iv_menu_up_down)
        setUpDownArrow(ll_lunch, iv_menu_up_down1)
        setUpDownArrow(ll_dinner, iv_menu_up_down2)
        Log.i("DAY",dayOfWeek.toString())

        // The layouts are cleared on the main thread before this block starts, so each resume
        // rebuilds the three lists from the database instead of appending to the previous ones.
        doAsync {

//            Get breakfast menu from database
            val breakfastmenuList = mDb.menuItemDao().allMenuItems(dayOfWeek, t1.text.toString())

//            Add each menu item to the ll_breakfast linear layout
            for (breakfastMenuItem in breakfastmenuList) {
                // Each item posts its own UI block, and the arrow is re-checked after every added
                // row. Once one row exists, the breakfast arrow shows menu_up.
                uiThread {
                    fillData(breakfastMenuItem.title, ll_breakfast)
                    setUpDownArrow(ll_breakfast, iv_menu_up_down)
                }
            }

//            Get lunch menu from database
            val lunchmenuList = mDb.menuItemDao().allMenuItems(dayOfWeek, t2.text.toString())

//            Add each menu item to the ll_lunch linear layout
            for (lunchMenuItem in lunchmenuList){

                uiThread {
                    fillData(lunchMenuItem.title, ll_lunch)
                    setUpDownArrow(ll_lunch, iv_menu_up_down1)
                }
            }

//            Get dinner menu from database
            val dinnermenuList = mDb.menuItemDao().allMenuItems(dayOfWeek, t3.text.toString())

//            Add each menu item to the ll_dinner linear layout
            for (dinnerMenuItem in dinnermenuList){

                uiThread {

                    fillData(dinnerMenuItem.title, ll_dinner)
                    setUpDownArrow(ll_dinner, iv_menu_up_down2)
                }
            }

        }
    }

//    Set up correct arrows on setUpDownArrow
    fun setUpDownArrow (ll:LinearLayout, iv:ImageView ){
        // Shows menu_up when the layout has at least one row, and menu_down when it is empty.
        if(ll.childCount > 0){
            iv.setImageResource(R.drawable.menu_up)
        }
        else{
            iv.setImageResource(R.drawable.menu_down)
        }
    }

//    Which object was clicked
    override fun onClick(v: View?) {
        // A null view stops here with a NullPointerException before any id check.
        v ?: throw NullPointerException()

//        If back was clicked, go back
        if (v.id == R.id.back){
            onBackPressed()
        }

//        If home button was clicked, open the home screen
        else if(v.id == R.id.iv_home){
            val i = Intent(this, HomeActivity::class.java)
            startActivity(i)
        }
    }

}
