package app.chart

import app.data.FoodEntry

/**
 * items starts empty and is filled in place; scale (the meal id) starts at 1.
 */
class FoodSession {
    val items: MutableList<FoodEntry> = ArrayList()
    var scale: Int = 1
    var visible: Boolean = true
}
