/*
 * Runs the water reminder through the shadow alarm and notification managers. With a stored
 * reminder and a count of 2, the first two firings leave one notification, count down to 0 and
 * keep the reminder; the third removes the reminder, cancels the alarm and adds no notification.
 */
package com.velritra.calories.core

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.water.data.ReminderOption
import com.velritra.calories.CaloApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class AlarmReceiverTest {
    @Test
    fun remindersNotifyAndCountDownThenTheAlarmStops() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceHelper.getInstance()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        prefs.put("reminder-water-data", ReminderOption().apply { reminderId = 2; hour = 2 })
        prefs.put("count-reminder-water", 2)
        // Repeats every 3 600 000 ms, one hour, starting now; each firing below takes the one
        // alarm still scheduled.
        AlarmReceiver().scheduleRepeating(app, 11, System.currentTimeMillis(), 3_600_000L)

        repeat(2) {
            // single() also asserts that the alarm stays scheduled as the only one while the count
            // runs down.
            alarms.fireAlarm(alarms.scheduledAlarms.single())
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Two firings took the count from 2 to 0, one per firing.
        assertEquals(0, prefs.get("count-reminder-water", Int::class.java))
        val shown = notifications.allNotifications.single()
        assertEquals("Drink water reminder", shown.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(prefs.contains("reminder-water-data"))

        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.contains("reminder-water-data"))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(1, notifications.size())
    }
}
