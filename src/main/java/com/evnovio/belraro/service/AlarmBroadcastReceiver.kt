/*
 * Builds and posts a reminder notification for the state carried in the broadcast, and counts how
 * many times each state has fired. States 0, 1 and 2 choose a title and message from arrays filled
 * from string resources when the receiver is constructed, and any other state throws. Every
 * notification goes out on one low-importance channel under one fixed ID, so a new one replaces
 * the last. After posting, a per-state counter in default shared preferences is raised, and once
 * it passes 3, ReminderScheduler's alarm is cancelled.
 */
package com.evnovio.belraro.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.reminder.ReminderScheduler
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.splash.SplashActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import java.util.Random

class AlarmBroadcastReceiver : BroadcastReceiver() {

    // Push Notifications messages
    private val titles: Array<String>
    private val notSawMessages: Array<String>
    private val pushMessages: Array<String>

    /**
     * Resources are read through the application context at construction, and the !! throws if
     * ExtApplication has no context yet.
     */
    init {
        val ctx = ExtApplication.getAppContext()
        val resources = ctx!!.resources
        val title1 = resources.getString(R.string.push_title_01)
        val title2 = resources.getString(R.string.push_title_02)
        titles = arrayOf(title1, title2)

        val ns1 = resources.getString(R.string.push_msg_01)
        val ns2 = resources.getString(R.string.push_msg_02)
        notSawMessages = arrayOf(ns1, ns2)

        val ps1 = resources.getString(R.string.push_msg_01)
        val ps2 = resources.getString(R.string.push_msg_02)
        val ps3 = resources.getString(R.string.push_msg_03)
        val ps4 = resources.getString(R.string.push_msg_04)

        pushMessages = arrayOf(ps1, ps2, ps3, ps4)
    }

    override fun onReceive(context: Context, intent: Intent) {

        // An intent with no extras yields null and falls into the throwing branch, while extras
        // without a "state" key yield 0 from getInt.
        val stateInt = intent.extras?.getInt("state")
        var title = ""
        if(stateInt == 0){
            // State 0 always uses the second title, while states 1 and 2 pick either title at
            // random.
            title = titles[1]

        } else if(stateInt == 1 || stateInt == 2){
            val pointer = Random().nextInt(titles.size)
            title = titles[pointer]

        }else throw IllegalStateException("state = " +
                ReminderScheduler.INSTANCE.stateName(stateInt)
        )

        var msg = ""
        if(stateInt == 0){
            val pointer = Random().nextInt(notSawMessages.size)
            msg = notSawMessages[pointer]

        } else if(stateInt == 1 ||stateInt == 2){
            val pointer = Random().nextInt(pushMessages.size)
            msg = pushMessages[pointer]

        } else throw IllegalStateException("state = " +
                ReminderScheduler.INSTANCE.stateName(stateInt)
        )

        val intentApp = Intent(context, SplashActivity::class.java)
        // Request code 0 with FLAG_CANCEL_CURRENT means each alarm cancels the previous matching
        // PendingIntent and creates a new one that opens SplashActivity.
        val pendingIntent = PendingIntent.getActivity(context, 0, intentApp, PendingIntent.FLAG_CANCEL_CURRENT)

        val channelId = "Belraro Petralex Channel ID"
        val appContext = ExtApplication.getAppContext()
        val appName = appContext.resources.getString(R.string.app_name)
        // Channels exist only from Android O on. Creating a channel whose ID already exists does
        // not add a second one, so this runs on every alarm without duplicating the channel.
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
        // The ID is fixed, and AlarmBroadcastReceiverAlways uses the same one, so any earlier
        // notification from either receiver is replaced.
        val notificationId = 150;
        notificationManager.notify(notificationId, builder.build())

        val preferences = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())

        when(stateInt){
            0 -> {
                // The count defaults to 1 and is incremented before it is stored: the first
                // state-0 alarm stores 2, the second stores 3, and the third stores 4, which
                // passes 3 and cancels the alarm.
                var amountNS = preferences.getInt("Shared Preference Push Amount Not Saw", 1)
                preferences.edit().putInt("Shared Preference Push Amount Not Saw", ++amountNS).apply()
                if (amountNS > 3) {
                    ReminderScheduler.INSTANCE.cancelAlarm()
                }
            }
            1 -> {
                // This is the same counting under a separate key for state 1, so each state's
                // limit is tracked on its own.
                var amountNT = preferences.getInt("Shared Preference Push Amount Not Try", 1)
                preferences.edit().putInt("Shared Preference Push Amount Not Try", ++amountNT).apply()
                if (amountNT > 3) {
                    ReminderScheduler.INSTANCE.cancelAlarm()
                }
            }
            2 -> {
                var amountOn = preferences.getInt("Shared Preference Push Amount One Day", 1)
                preferences.edit().putInt("Shared Preference Push Amount One Day", ++amountOn).apply()
                if (amountOn > 3) {
                    ReminderScheduler.INSTANCE.cancelAlarm()
                }
            }
        }

        ReminderScheduler.INSTANCE.stateName(stateInt)
    }
}
