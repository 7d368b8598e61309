package app.chart

/**
 * One day's water column: glasses drunk, glass goal and their ratio capped at 1.
 */
class ChartEntry {
    var timestamp: Long = 0L
    var progress: Int = 0
    var target: Int = 0
    var ratio: Float = 0f
}
