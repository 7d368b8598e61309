package app.reflect

/**
 * Adds nothing to Callable, and its call returns the property value V.
 */
interface Property<out V> : Callable<V>
