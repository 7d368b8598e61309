package app.chart

import app.data.FoodEntry

/**
 * One day of a week chart; dayOfWeek is Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday).
 */
class BarData {
    var timestamp: Long = 0L
    var dayOfWeek: Int = 0
    var entries: List<FoodEntry> = emptyList()
}
