/*
 * Shows the weekly screen for one meal. It builds the seven weekday names for the default locale,
 * loads a banner ad and fades the background. It then title-cases the meal name from the launching
 * screen and hands the names and the meal name to a vertical list backed by DaysAdapter.
 */
package com.rensadex.daicook.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensadex.daicook.R
import com.rensadex.daicook.adapters.DaysAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.text.DateFormatSymbols

class DaysActivity : AppCompatActivity() {

    private var text: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_days)


        val dfs = DateFormatSymbols()
        // Java indexes these names by the Calendar day constants, so once the leading entry is
        // dropped the list runs from Sunday to Saturday.
        val week = dfs.getWeekdays()
        val days = week.toMutableList()
        // The weekdays array starts with an empty entry
        days.removeAt(0)


        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        val background = findViewById<ConstraintLayout>(R.id.c1).background
        // Drawable alpha runs from 0 to 255, so 16 leaves the background image faint.
        background.alpha = 16


        text = intent.getStringExtra("text")!!
        // Keeps the first character and lower-cases the rest, so "BREAKFAST" becomes "Breakfast";
        // the extra must be present and at least one character long.
        text = text.substring(0,1).plus(text.substring(1, text.length).toLowerCase())
        findViewById<TextView>(R.id.tv_name).setText(text)

        findViewById<RecyclerView>(R.id.rv_days).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_days).adapter = DaysAdapter(this, days, text)


        val imgBack = findViewById<ImageView>(R.id.back)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }
}
