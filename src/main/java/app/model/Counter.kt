/*
 * Wraps a single private Int that the class never exposes.
 */
package app.model

class Counter(private val value: Int)
