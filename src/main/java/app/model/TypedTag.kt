/*
 * Immutable pair of an integer type and a string tag.
 */
package app.model

class TypedTag(val type: Int, val tag: String)
