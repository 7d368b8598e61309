/*
 * A plain holder for a weight goal's id and its title and icon resource ids.
 */
package model

class WeightGoalItem {
    var id: Int = 0
    var titleRes: Int = 0
    var iconRes: Int = 0
}
