/*
 * Mutable holder of a meal's id, name, color and calories, with zero defaults.
 */
package app.summary

class MealType {
    var id: Int = 0
    var name: String = ""
    var color: Int = 0
    var calories: Int = 0
}
