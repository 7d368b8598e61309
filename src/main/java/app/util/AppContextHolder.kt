package app.util

/**
 * Declares no members or state, so it carries nothing at runtime.
 */
object AppContextHolder
