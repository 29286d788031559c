/*
 * Turns a broadcast that carries menu and item strings into one notification. It ensures the
 * channel exists, builds a notification whose text is the two strings joined with nothing between
 * them, and posts it under an id taken from the meal name.
 */
package com.rensadex.daicook.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.rensadex.daicook.R
import com.rensadex.daicook.activities.TodayMenuActivity

/**
 * Receives the reminders that AddItemActivity (weekly) and OtherActivity (one-time) schedule, and
 * shows the meal followed by its items, such as "Breakfast, Eggs, Toast". Tapping it opens
 * TodayMenuActivity.
 */
class AlaramReceiver : BroadcastReceiver() {

    /**
     * Both the channel and the builder use this id, and on Android 8 and later they must match for
     * the notification to appear.
     */
    private val CHANNEL_ID = "reminders"

    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras become empty strings, so the text never reads "null". item brings its own
        // separator: "Dinner" and ", Soup, Fish" give "Dinner, Soup, Fish".
        val menu = intent.getStringExtra("menu") ?: ""
        val item = intent.getStringExtra("item") ?: ""
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android 8 and later show a notification only through a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not fail, so repeating this on every
            // broadcast is harmless.
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Request code 0 and an equal target intent make every reminder share one PendingIntent,
        // which only opens today's menu and carries no meal data.
        val openIntent = PendingIntent.getActivity(
            context, 0, Intent(context, TodayMenuActivity::class.java), 0
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("$menu$item")
            .setContentIntent(openIntent)
            .setAutoCancel(true)
            .build()
        // One notification per meal, so a Breakfast reminder does not replace a Dinner one.
        notificationManager.notify(menu.hashCode(), notification)
    }
}
