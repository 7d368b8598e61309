/*
 * A plain holder for an activity level's id, title and description text.
 */
package model

class ActivityLevel {
    var id: Int = 0
    var title: String = ""
    var description: String = ""
}
