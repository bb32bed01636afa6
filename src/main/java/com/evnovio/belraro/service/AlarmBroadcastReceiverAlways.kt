/*
 * Posts a fixed-title reminder notification with one of two randomly chosen messages whenever the
 * broadcast arrives, and ignores the intent's contents. It keeps no counters and does not cancel
 * any alarm. It shares the channel ID and notification ID 150 with AlarmBroadcastReceiver, so the
 * two receivers replace each other's notifications on the same channel.
 */
package com.evnovio.belraro.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.splash.SplashActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import java.util.Random

class AlarmBroadcastReceiverAlways : BroadcastReceiver() {

    private val messages: Array<String>

    /**
     * Both messages are loaded from resources once per receiver instance, and the !! throws if the
     * application context is not yet set.
     */
    init {
        val ctx = ExtApplication.getAppContext()
        val resources = ctx!!.resources
        val ps1 = resources.getString(R.string.push_msg_03)
        val ps2 = resources.getString(R.string.push_msg_04)

        messages = arrayOf(ps1, ps2)
    }

    override fun onReceive(context: Context, intent: Intent?) {

        // nextInt(2) returns 0 or 1, giving an even chance of either message.
        val pointer = Random().nextInt(messages.size)
        val title = ExtApplication.getAppContext().resources.getString(R.string.push_title_01)
        val msg = messages[pointer]

        val intentApp = Intent(context, SplashActivity::class.java)
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for
        // SplashActivity, including one made by AlarmBroadcastReceiver, since both build the same
        // intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intentApp, PendingIntent.FLAG_CANCEL_CURRENT)

        val channelId = "Belraro Petralex Channel ID"
        val appContext = ExtApplication.getAppContext()
        val appName = appContext.resources.getString(R.string.app_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW)
            val notificationManager = ExtApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(context,
                channelId)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(R.drawable.svg_logo_small)
        builder.setContentTitle( title)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(msg)
        builder.setStyle( style)
        builder.setAutoCancel(true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationId = 150;
        notificationManager.notify(notificationId, builder.build())
    }
}
