package app.chart

import app.data.FoodEntry

/**
 * foods starts empty and is filled in place; mealId starts at 1.
 */
class FoodSession {
    val foods: MutableList<FoodEntry> = ArrayList()
    var mealId: Int = 1
    var isExpanded: Boolean = true
}
