package app.options

import java.util.Date

object DateRangeUtils {
    /** Monday 00:00:00.000 to Sunday 23:59:59.999 of the week of date: the days DateTimeUtils.getWeekDays lists. */
    fun getDateRange(date: Date): Pair<Date, Date> {
        val days = DateTimeUtils.getWeekDays(date.time)
        return Date(DateTimeUtils.getDayRange(days.first().timestamp).first) to
                Date(DateTimeUtils.getDayRange(days.last().timestamp).second)
    }
}
