/*
 * Checks that OptionLabels.formatDateKey pads day and month to two digits before the year.
 */
package app.options

import org.junit.Assert.assertEquals
import java.util.Calendar
import org.junit.Test

class DateKeyTest {
    private fun day(year: Int, month: Int, dayOfMonth: Int) =
        Calendar.getInstance().apply { clear(); set(year, month, dayOfMonth, 13, 30) }.timeInMillis

    @Test
    fun dateKeysAreZeroPaddedSoNoTwoDaysShareOne() {
        // Unpadded, day 1 of month 12 and day 11 of month 2 would both give 1122024.
        assertEquals("01122024", OptionLabels.formatDateKey(day(2024, Calendar.DECEMBER, 1)))
        assertEquals("11022024", OptionLabels.formatDateKey(day(2024, Calendar.FEBRUARY, 11)))
    }
}
