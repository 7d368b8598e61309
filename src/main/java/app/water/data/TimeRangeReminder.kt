/*
 * Holds start and end values, each paired with an hour field.
 */
package app.water.data

class TimeRangeReminder {
    var start: Int = 0
    var startHour: Int = 0

    var end: Int = 0
    var endHour: Int = 0

    /**
     * Compares only start and end, so equal values give false.
     */
    fun isEndAfterStart(): Boolean {
        return end > start
    }
}
