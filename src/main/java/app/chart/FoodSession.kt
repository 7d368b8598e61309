package app.chart

import app.data.FoodEntry

/**
 * foods starts empty and is filled in place; scale (the meal id) starts at 1.
 */
class FoodSession {
    val foods: MutableList<FoodEntry> = ArrayList()
    var scale: Int = 1
    var isExpanded: Boolean = true
}
