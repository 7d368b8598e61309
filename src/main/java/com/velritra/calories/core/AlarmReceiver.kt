/*
 * Posts repeating water reminders from alarm broadcasts. scheduleRepeating registers an RTC_WAKEUP
 * alarm whose broadcast carries a type extra and uses that type as request code. onReceive, for
 * type 11, shows a notification and decrements a stored counter while it is positive; once it
 * reaches zero it removes the stored reminder data and calls cancelAlarm. cancelAlarm rebuilds the
 * intent without the extra, which still matches because PendingIntent matching ignores extras.
 */
package com.velritra.calories.core

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.caloriescounter.tracker.healthy.R
import prefs.PreferenceHelper

class AlarmReceiver : BroadcastReceiver() {

    companion object

    private fun showNotification(context: Context, title: String, text: String, id: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The vibration pattern starts with a wait and then alternates: 500 ms pause, 500 ms buzz,
        // five times, about 5 s in all.
        val notificationBuilder = NotificationCompat.Builder(context, "Calories")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(text)
            .setColor(ContextCompat.getColor(context, android.R.color.transparent))
            .setVibrate(
                longArrayOf(
                    500,
                    500,
                    500,
                    500,
                    500,
                    500,
                    500,
                    500,
                    500,
                    500
                )
            )
            .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)

        // Channels exist only from API 26; creating one again with the same id is allowed, but the
        // system keeps the vibration and light settings from its first creation.
        if (Build.VERSION.SDK_INT >= 26) {
            // The user-visible name of the channel.
            val name: CharSequence = "Calories"

            val channel = NotificationChannel(
                "Calories", name,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            // The vibration pattern of the notification, in milliseconds.
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500,
                500
            )

            // Enable the notification light.
            channel.enableLights(true)
            notificationBuilder.setChannelId("Calories")
            notificationManager.createNotificationChannel(channel)
        }
        // Notifying with the same id replaces the earlier notification, so reminders of type 11
        // never stack.
        notificationManager.notify(id, notificationBuilder.build())
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun cancelAlarm(context: Context, id: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        val broadcastPendingIntent =
            PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE)
        broadcastPendingIntent.cancel()
        alarmManager.cancel(broadcastPendingIntent)
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun scheduleRepeating(context: Context, type: Int, triggerAtMillis: Long, interval: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("type", type)
        // The type doubles as request code, so each type gets its own alarm, and scheduling a type
        // again replaces its earlier alarm.
        val broadcastPendingIntent =
            PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_IMMUTABLE)
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, interval, broadcastPendingIntent)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without the extra read as 0 and are ignored.
        val type = intent.getIntExtra("type", 0)
        if (type == 11) {
            // Example: with a stored count of 3, the next three alarms show a reminder and store
            // 2, 1 and 0; the fourth finds 0 and ends the series.
            var count =
                PreferenceHelper.getInstance().get("count-reminder-water", Int::class.java, 0)
            if (count > 0) {
                val title = context.getString(R.string.drink_water_reminder)
                val text = context.getString(R.string.ms_notify_water_d)
                showNotification(context, title, text, 11)
                PreferenceHelper.getInstance().put("count-reminder-water", --count)
            } else {
                PreferenceHelper.getInstance().remove("reminder-water-data")
                cancelAlarm(context, 11)
            }
        }
    }
}
