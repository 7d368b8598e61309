/*
 * Single-method callback taking an item and its position, usable as a Kotlin lambda.
 */
package app.ui2

fun interface OnItemActionListener<T> {
    fun onItemAction(data: T, pos: Int)
}
