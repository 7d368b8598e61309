/*
 * Exercises the water screen from end to end. Each tap on the plus view adds a glass, which shows
 * in the header, in today's column of the week chart and in the DrinkWaterEntry stored for the
 * day. The unit popup switches the display from ml to oz, and the goal editor's result replaces
 * the day's target. today() reads the entry back from Room, so the storage checks do not depend on
 * the views.
 */
package com.velritra.calories.function.water

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.options.DateTimeUtils
import app.water.data.DrinkWaterEntry
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.ScreenTesting.db
import com.velritra.calories.function.ScreenTesting.pickFromPopup
import com.velritra.calories.function.ScreenTesting.row
import com.velritra.calories.function.ScreenTesting.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class WaterActivityTest {
    private fun today(): DrinkWaterEntry? {
        // getDayRange gives the bounds of the day that holds now. The first entry between them is
        // today's, or null if there is none.
        val range = DateTimeUtils.getDayRange(System.currentTimeMillis())
        return db { runBlocking { drinkWaterDao().getBetween(range.first, range.second) } }.firstOrNull()
    }

    @Test
    fun eachGlassIsStoredForTheDayAndCharted() {
        // With empty tables the screen falls back to its default goal of 10 glasses and 2500 ml.
        db { clearAllTables() }
        val activity = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        waitFor("default goal") { text(R.id.tvWaterGlasses) == "0/10" }
        assertEquals("0/2500 ml", text(R.id.tvWaterVolume))

        val chart = activity.findViewById<RecyclerView>(R.id.rvChart)
        val now = System.currentTimeMillis()
        // Today's index among the week days, so the test holds on any weekday.
        val column = DateTimeUtils.getWeekDays(now).indexOfFirst { DateTimeUtils.isSameDay(it.timestamp, now) }
        waitFor("week chart") { chart.adapter?.itemCount == 7 && text(R.id.tvWeek).isNotEmpty() }
        // Each tap redraws the chart on its own background job, so the next tap waits for it.
        for (glasses in 1..2) {
            activity.findViewById<View>(R.id.tvWaterPlus).performClick()
            waitFor("today's column") { chart.row(column).findViewById<TextView>(R.id.tvValue).text.toString() == "$glasses/10" }
        }
        waitFor("two glasses stored") { today()?.progress == 2 }

        activity.findViewById<View>(R.id.tvUnit).performClick()
        // Picks the popup's second item. In oz, 2 glasses read 16 of 80 oz, which is 8 oz per
        // glass for both 2 and 10 glasses; the entry stores mode 2.
        pickFromPopup(1)
        assertEquals("oz", text(R.id.tvUnit))
        assertEquals("16/80 oz", text(R.id.tvWaterVolume))
        waitFor("unit stored") { today()?.mode == 2 }

        activity.findViewById<View>(R.id.ivEditGoal).performClick()
        // The editor is given the current goal: 10 glasses, volume 8 and unit 2.
        val goal = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(10, 8, 2), listOf("max-glass", "volume", "unit").map { goal.getIntExtra(it, 0) })
        // Feeds back a result as if the editor had saved 12 glasses of volume 9; the stored entry
        // takes the new goal and its progress reads 0.
        shadowOf(activity).receiveResult(goal, Activity.RESULT_OK, Intent().putExtra("max-glass", 12).putExtra("volume", 9))
        assertEquals("0/12", text(R.id.tvWaterGlasses))
        waitFor("new goal stored") { today()?.let { it.target == 12 && it.volume == 9 && it.progress == 0 } == true }
    }
}
