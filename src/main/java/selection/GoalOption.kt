/*
 * An immutable pair of a goal's numeric value and its display label.
 */
package selection

class GoalOption(val value: Int, val label: String)
