package app.options

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.Date

class DateRangeUtilsTest {

    @Test
    fun aSundayBelongsToTheWeekThatStartedOnMonday() {
        val sunday = Calendar.getInstance().apply { set(2024, Calendar.MAY, 19, 13, 45) }.time
        val (start, end) = DateRangeUtils.getDateRange(sunday)

        assertEquals(Calendar.getInstance().apply { set(2024, Calendar.MAY, 13, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.time, start)
        assertEquals(Calendar.getInstance().apply { set(2024, Calendar.MAY, 19, 23, 59, 59); set(Calendar.MILLISECOND, 999) }.time, end)
        // Every day getWeekDays charts falls inside the queried range.
        DateTimeUtils.getWeekDays(sunday.time).forEach { assert(Date(it.timestamp) in start..end) }
    }
}
