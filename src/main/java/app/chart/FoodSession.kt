package app.chart

import app.data.FoodEntry

/**
 * items is exposed read-only and starts empty; scale starts at 1.
 */
class FoodSession {
    val items: List<FoodEntry> = ArrayList()
    var scale: Int = 1
    var visible: Boolean = true
}
