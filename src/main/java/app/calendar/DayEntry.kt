/*
 * Holds one day's timestamp, a mutable epoch value that starts at zero.
 */
package app.calendar

class DayEntry {
    var timestamp: Long = 0L
}
