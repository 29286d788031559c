/*
 * Acts as the meal menu: the breakfast, lunch and dinner labels open DaysActivity carrying the
 * label's text, the other label opens OtherActivity, and the back image leaves. One interstitial
 * ad is loaded at creation and shared by every click. A click shows it when it is ready and
 * navigates once it closes, or navigates at once when it is not ready. After each navigation a
 * fresh ad is requested so the next click can show one.
 */
package com.rensadex.daicook.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.rensadex.daicook.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class HomeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Reused for every navigation, so it only ever holds the most recently built intent.
     */
    lateinit var intent1: Intent
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        this.mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = this.getString(R.string.interstitial_ad_id)
        val adRequest = AdRequest.Builder().build()

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest)


        val background = findViewById<ConstraintLayout>(R.id.c1).background
        background.alpha = 16

        findViewById<TextView>(R.id.tv_breakfast).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_lunch).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dinner).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_other).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.tv_breakfast) {
            // The displayed label text becomes the meal name, so the title in DaysActivity follows
            // whatever the layout shows.
            val text = findViewById<TextView>(R.id.tv_breakfast).text.toString()
            callActivity(text)
        } else if (v.id == R.id.tv_lunch) {
            val text = findViewById<TextView>(R.id.tv_lunch).text.toString()
            callActivity(text)
        } else if (v.id == R.id.tv_dinner) {
            val text = findViewById<TextView>(R.id.tv_dinner).text.toString()
            callActivity(text)
        } else if (v.id == R.id.tv_other) {
            callOther()
        } else if (v.id == R.id.back) {
            onBackPressed()
        }
    }

    private fun callActivity(text: String) {

        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {

            Log.i("TAG", "The interstitial wasn't loaded yet.")
            callDaysActivity(text)
        }

        // The listener is replaced on every call, so when the ad closes it navigates with the text
        // captured by this click rather than an earlier one.
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed()
                callDaysActivity(text)
            }
        }
    }

    private fun callOther() {

        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {

            Log.i("TAG", "The interstitial wasn't loaded yet.")
            callOthersActivity()
        }

        // Same pattern as callActivity, but closing the ad opens OtherActivity, which is started
        // without any extra.
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed()
                callOthersActivity()
            }
        }
    }

    fun callDaysActivity(text: String) {
        intent1 = Intent(this, DaysActivity::class.java)
        intent1.putExtra("text", text)
        startActivity(intent1)
        // An interstitial is shown once per load, so a new request is made after each navigation
        // to have one ready for the next click.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun callOthersActivity() {
        intent1 = Intent(this, OtherActivity::class.java)
        startActivity(intent1)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }


}
