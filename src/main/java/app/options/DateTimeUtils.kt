/*
 * Collects calendar helpers for day and week boundaries, date labels, reminder time ranges and the
 * date and time pickers. Each method builds its own Calendar in the device's default time zone, so
 * they share no state and can be called in any order.
 */
package app.options

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateUtils
import com.caloriescounter.tracker.healthy.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import app.calendar.DayEntry
import app.water.data.TimeRangeReminder
import java.util.Calendar
import java.util.Date

object DateTimeUtils {
    /**
     * Converts a count in Calendar.HOUR or Calendar.MINUTE units to milliseconds, e.g. 2 hours
     * gives 7,200,000; any other unit is taken as milliseconds already.
     */
    fun toMillis(value: Int, unit: Int): Long {
        return when (unit) {
            Calendar.HOUR -> value * 3600 * 1000L
            Calendar.MINUTE -> value * 60 * 1000L
            else -> value.toLong()
        }
    }

    // Returns the seven days (Monday to Sunday) of the week containing the given time.
    fun getWeekDays(timeMillis: Long): List<DayEntry> {
        val days = mutableListOf<DayEntry>()
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMillis
        var currentDay = cal.get(Calendar.DAY_OF_WEEK)
        // Calendar numbers Sunday 1 and Monday 2, so Sunday becomes 8 and the loop runs Monday (2)
        // to Sunday (8); e.g. on a Wednesday (4), i = 2 lies two days back.
        if (currentDay == Calendar.SUNDAY) {
            currentDay = 8
        }
        for (i in 2..8) {
            val dayTime = when {
                // Each day keeps the time of day of timeMillis and is shifted by whole days.
                i < currentDay -> timeMillis - (currentDay - i) * DateUtils.DAY_IN_MILLIS
                i > currentDay -> timeMillis + (i - currentDay) * DateUtils.DAY_IN_MILLIS
                else -> timeMillis
            }
            days += DayEntry().apply { timestamp = dayTime }
        }
        return days
    }

    /**
     * Moves now back to this week's Monday, keeping the current time of day rather than midnight;
     * DAY_OF_WEEK minus 2 counts days since Monday, and Sunday's -1 becomes 6, e.g. a Thursday (5)
     * goes back 3 days.
     */
    fun getStartOfWeek(): Long {
        val cal = Calendar.getInstance()
        var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 2
        if (dayOfWeek == -1) {
            dayOfWeek = 6
        }
        val today = Date()
        return today.time - dayOfWeek * DateUtils.DAY_IN_MILLIS
    }

    /**
     * Today shows the localized today string; any other day shows an abbreviated month, a
     * two-digit day and the year.
     */
    fun formatDateLabel(context: Context, timeMillis: Long): String {
        return if (DateUtils.isToday(timeMillis)) context.getString(R.string.today)
        else timeMillis.formatDate("MMM dd, yyyy").orEmpty()
    }

    /**
     * Matches on local day, month and year, so two times on the same local date are equal whatever
     * their hours.
     */
    fun isSameDay(firstMillis: Long, secondMillis: Long): Boolean {
        val firstCalendar = Calendar.getInstance()
        firstCalendar.timeInMillis = firstMillis
        val secondCalendar = Calendar.getInstance()
        secondCalendar.timeInMillis = secondMillis
        return firstCalendar[Calendar.DAY_OF_MONTH] == secondCalendar[Calendar.DAY_OF_MONTH] &&
                firstCalendar[Calendar.MONTH] == secondCalendar[Calendar.MONTH] &&
                firstCalendar[Calendar.YEAR] == secondCalendar[Calendar.YEAR]
    }

    /**
     * Gives the first and last millisecond of the local day holding timeMillis, both inclusive; on
     * a normal day the end is the start plus 86,399,999.
     */
    fun getDayRange(timeMillis: Long): Pair<Long, Long> {
        val calBegin = Calendar.getInstance()
        val calEnd = Calendar.getInstance()
        calBegin.timeInMillis = timeMillis
        calBegin[Calendar.HOUR_OF_DAY] = 0
        calBegin[Calendar.MINUTE] = 0
        calBegin[Calendar.SECOND] = 0
        calBegin[Calendar.MILLISECOND] = 0

        calEnd.timeInMillis = timeMillis
        calEnd[Calendar.HOUR_OF_DAY] = 23
        calEnd[Calendar.MINUTE] = 59
        calEnd[Calendar.SECOND] = 59
        calEnd[Calendar.MILLISECOND] = 999

        return Pair(calBegin.timeInMillis, calEnd.timeInMillis)
    }

    /**
     * Lets a Material date picker accept only dates up to now, so future days cannot be picked.
     */
    fun createDateConstraints(): CalendarConstraints {
        return CalendarConstraints.Builder()
            .setValidator(DateValidatorPointBackward.now())
            .build()
    }

    /**
     * Both calendars are today's date with start set as the hour and startHour as the minute (end
     * and endHour likewise); seconds and milliseconds stay those of the current moment.
     */
    fun toCalendarRange(rangeReminder: TimeRangeReminder): Pair<Calendar, Calendar> {
        val startCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, rangeReminder.start)
            set(Calendar.MINUTE, rangeReminder.startHour)
        }
        val endCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, rangeReminder.end)
            set(Calendar.MINUTE, rangeReminder.endHour)
        }
        // A range that does not end on the same day ends on the following day.
        if (!rangeReminder.isEndAfterStart()) endCal.timeInMillis += DateUtils.DAY_IN_MILLIS
        return startCal to endCal
    }

    /**
     * Opens a 24-hour picker filled with the given hour and minute, each null one falling back to
     * the current time; the callback gets (hour, minute) once the user sets a time.
     */
    fun showTimePicker(
        context: Context, hour: Int? = null,
        minute: Int? = null, callback: (Pair<Int, Int>) -> Unit
    ) {
        val initialTimeCal = Calendar.getInstance()
        TimePickerDialog(
            context,
            R.style.ThemeTimePicker,
            { _, selectedHour, selectedMinute -> callback(selectedHour to selectedMinute) },
            hour ?: initialTimeCal.get(Calendar.HOUR_OF_DAY),
            minute ?: initialTimeCal.get(Calendar.MINUTE),
            true
        ).show()
    }
}
