/*
 * Distinct from app.data.FoodEntry: pairs a Food with a checked flag.
 */
package app.model

import app.data.Food

class FoodEntry(val food: Food, val checked: Boolean)
