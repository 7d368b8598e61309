package app.chart

import app.options.clampToZero

class DailySummary {
    var current: Int = 0
    var goal: Int = 0

    // No exercise is recorded anywhere, so nothing is burned.
    val burned: Int = 0

    /**
     * Truncated, not rounded. For example, 1500 of 2000 gives 75, and values above goal exceed
     * 100.
     */
    val percent: Int
        get() = ((current.toFloat() / goal) * 100).toInt()

    val remaining: Int
        get() = (goal - current).clampToZero()
}
