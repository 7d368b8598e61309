/*
 * Immutable wrapper carrying a single name string as a read-only property.
 */
package app.model

class NamedItem(val name: String)
