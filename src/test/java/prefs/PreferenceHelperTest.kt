/*
 * Checks PreferenceHelper's typed reads and writes. A missing key gives the type's default (0,
 * false, 0L, or null for an object), or the fallback when one is passed. An object is stored and
 * read back as JSON, and putting null removes the key entirely.
 */
package prefs

import app.water.data.TimeRangeReminder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceHelperTest {
    private val prefs = PreferenceHelper.getInstance()

    @Test
    fun missingKeysGiveTheTypeDefaults() {
        // The diary counts taps as get(...) + 1, so a first tap must read 0.
        assertEquals(1, prefs.get("prefs_count_click_plus_diary", Int::class.java) + 1)
        assertFalse(prefs.get("prefs_have_picked_language", Boolean::class.java))
        assertEquals(0L, prefs.get("missing-long", Long::class.java))
        assertNull(prefs.get("time-range-reminder-water", TimeRangeReminder::class.java))
        // The third argument is used only while the key is missing; once false is stored, it is
        // false that comes back.
        assertEquals(true, prefs.get("on_boarding", Boolean::class.java, true))

        prefs.put("on_boarding", false)
        assertEquals(false, prefs.get("on_boarding", Boolean::class.java, true))
    }

    @Test
    fun objectsAreStoredAsJsonAndNullRemovesTheKey() {
        prefs.put("time-range-reminder-water", TimeRangeReminder().apply { start = 8; startHour = 30; end = 22 })

        val read = prefs.get("time-range-reminder-water", TimeRangeReminder::class.java)
        // endHour was never set, so it reads back as 0.
        assertEquals(listOf(8, 30, 22, 0), listOf(read.start, read.startHour, read.end, read.endHour))

        prefs.put("time-range-reminder-water", null)
        // Putting null leaves no key behind, so contains is false afterwards.
        assertFalse(prefs.contains("time-range-reminder-water"))
    }
}
