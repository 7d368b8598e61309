package app.chart

/**
 * One day's water column: glasses drunk (value), glass goal and their fraction capped at 1.
 */
class ChartEntry {
    var timestamp: Long = 0L
    var value: Int = 0
    var goal: Int = 0
    var fraction: Float = 0f
}
