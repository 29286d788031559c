/*
 * Shows a full-screen splash for three seconds while initializing the ads SDK and the Room
 * database singleton, then picks the start screen. After the delay it queries today's menu items
 * off the main thread. It opens TodayMenuActivity when any items exist and HomeActivity otherwise,
 * finishing itself either way so that back does not return here.
 */
package com.rensadex.daicook.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.rensadex.daicook.R
import com.rensadex.daicook.models.RoomSingleton
import com.google.android.gms.ads.MobileAds
import org.jetbrains.anko.doAsync
import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : AppCompatActivity() {

    private lateinit var mDb: RoomSingleton

    // Splash screen timer
    private val SPLASH_DELAY: Long = 3000 // 3 seconds
    private var mDelayHandler: Handler? = null
    val sdf = SimpleDateFormat("EEEE")
    val d = Date()
    /**
     * Computed once when the activity is constructed: "EEEE" yields the full weekday name in the
     * default locale, such as Monday, which is the key for the menu query.
     */
    val dayOfWeek = sdf.format(d)


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)


        MobileAds.initialize(this)


        mDb = RoomSingleton.getInstance(applicationContext)

        //Initialize the Handler
        mDelayHandler = Handler()

        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)

    }


    /**
     * Cancelling the pending runnable keeps navigation from firing after the splash is destroyed,
     * for example when the user leaves within the three seconds.
     */
    public override fun onDestroy() {

        // Remove the Runnable from Handler
        mDelayHandler?.removeCallbacks(mRunnable)

        super.onDestroy()
    }

    //Runnable to navigate
    private val mRunnable: Runnable = object : Runnable {

        // Property initializers run at construction, so this runnable already exists when onCreate
        // posts it.
        override fun run() {
            if (!isFinishing) {

                // If a menu exists for today, open it
                this@SplashActivity.doAsync {
                    val data = mDb.menuDao().allItems(dayOfWeek)
                    if (!data.isEmpty()) {
                        val startIntent = Intent(applicationContext, TodayMenuActivity::class.java)
                        startActivity(startIntent)
                        finish()
                    } else {
                        // Otherwise, forward it to Home activity
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

            }
        }
    }
}
