/*
 * Drives the water-reminder screen under Robolectric and checks what its save view H1 leaves
 * behind: the stored option and time range, the reminder count, the alarm on the system
 * AlarmManager, the activity result and the Room rows. Before each test, clear() removes the three
 * reminder keys and empties the tables. Each test then opens the screen through open(), picks or
 * edits one of the two list rows, sets the switch and taps H1. Alarm checks read Robolectric's
 * shadow of the AlarmManager, so they see only what the screen scheduled during the test.
 */
package com.velritra.calories.function.water

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderInputDialog
import app.water.data.ReminderOption
import app.water.data.TimeRangeReminder
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.db
import com.velritra.calories.function.ScreenTesting.row
import com.velritra.calories.function.ScreenTesting.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.PreferenceHelper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class ReminderWaterActivityTest {
    /**
     * The same singleton the screen writes to, so the values it saves are read back here under the
     * same keys.
     */
    private val prefs = PreferenceHelper.getInstance()
    /**
     * One hour in milliseconds, used to compare alarm intervals.
     */
    private val hour = 3_600_000L
    /**
     * A getter, so each read looks up the shadow again; scheduledAlarms lists the alarms still
     * pending on it.
     */
    private val alarms
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun clear() {
        // Without this, a value saved by an earlier test could preselect a row or turn the switch
        // on when the screen opens.
        listOf("reminder-water-data", "time-range-reminder-water", "count-reminder-water").forEach { prefs.remove(it) }
        db { clearAllTables() }
    }

    private fun open(): Pair<ReminderWaterActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(ReminderWaterActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.G0)
        // The list is filled after setup() returns, so rows are touched only once the adapter
        // reports both options.
        waitFor("reminder options") { list.adapter?.itemCount == 2 }
        return activity to list
    }

    @Test
    fun anIntervalReminderIsEditedStoredAndScheduled() {
        val (activity, list) = open()
        // On a fresh start the first row is selected and the switch is off.
        assertTrue(list.row(0).findViewById<RadioButton>(R.id.rbSelect).isChecked)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.S0).isChecked)

        // Tapping the value opens ReminderInputDialog as a fragment; one increment and a confirm
        // must make the row read "2 hours".
        list.row(0).findViewById<View>(R.id.tvValue).performClick()
        waitFor("value dialog") { activity.supportFragmentManager.fragments.any { it is ReminderInputDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ReminderInputDialog>().single().requireView()
        dialog.findViewById<View>(R.id.ivIncrement).performClick()
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor("edited row") { list.row(0).findViewById<TextView>(R.id.tvValue).text.toString() == "2 hours" }

        // The switch must be on before saving; saving with it off deletes the stored reminder
        // instead, as the second test shows.
        activity.findViewById<SwitchCompat>(R.id.S0).isChecked = true
        activity.findViewById<View>(R.id.H1).performClick()

        // The stored option holds the selected reminder id 1, the edited hour 2 and minute 10.
        val saved = prefs.get("reminder-water-data", ReminderOption::class.java)
        assertEquals(listOf(1, 2, 10), listOf(saved.reminderId, saved.hour, saved.minute))
        val range = prefs.get("time-range-reminder-water", TimeRangeReminder::class.java)
        // In the asserted values, start and end hold the hours and startHour and endHour the
        // minutes.
        assertEquals(listOf(9, 30, 12, 30), listOf(range.start, range.startHour, range.end, range.endHour))
        // 09:30 to 12:30 every 2 hours: the remainder of 3 h / 2 h is dropped, one reminder.
        assertEquals(1, prefs.get("count-reminder-water", Int::class.java))
        // Exactly one alarm: RTC_WAKEUP, first firing at 09:30 local time and repeating every 2 h,
        // which is the edited interval.
        val alarm = alarms.scheduledAlarms.single()
        val start = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, 9, 30, 2 * hour),
            listOf(alarm.type, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), alarm.intervalMs))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The option rows reach Room after the click returns, so the test waits for both.
        waitFor("options stored") { db { runBlocking { reminderWaterDao().getAll() } }.size == 2 }
    }

    @Test
    fun aCountSplitsTheRangeAndSwitchingOffCancels() {
        val (activity, list) = open()
        // Row 1 is the count option, whose stored count is 3.
        list.row(1).performClick()
        activity.findViewById<SwitchCompat>(R.id.S0).isChecked = true
        activity.findViewById<View>(R.id.H1).performClick()
        // Three reminders over 09:30 to 12:30: one an hour.
        assertEquals(3, prefs.get("count-reminder-water", Int::class.java))
        // The interval is range divided by count: 3 h / 3 = 1 h.
        assertEquals(hour, alarms.scheduledAlarms.single().intervalMs)

        // A second screen instance reads the saved state back, so the switch starts on and row 1
        // starts selected.
        val (again, rows) = open()
        assertTrue(again.findViewById<SwitchCompat>(R.id.S0).isChecked)
        assertTrue(rows.row(1).findViewById<RadioButton>(R.id.rbSelect).isChecked)
        // Saving with the switch off removes both keys and cancels the alarm, leaving none
        // scheduled.
        again.findViewById<SwitchCompat>(R.id.S0).isChecked = false
        again.findViewById<View>(R.id.H1).performClick()
        assertFalse(prefs.contains("reminder-water-data"))
        assertFalse(prefs.contains("time-range-reminder-water"))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
