package app.reflect

/**
 * Adds nothing to Callable2, and its call returns the property value V.
 */
interface Property<out V> : Callable2<V>
