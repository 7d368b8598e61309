/*
 * A property with no receiver, whose value can be read through get() or by invoking it as a
 * function.
 */
package app.reflect

interface Property0<out V> : Property<V>, () -> V {
    fun get(): V
}
