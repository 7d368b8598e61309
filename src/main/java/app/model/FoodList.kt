/*
 * Immutable holder for a list of app.data.FoodEntry records.
 */
package app.model

import app.data.FoodEntry

class FoodList(val foods: List<FoodEntry>)
