package app.reflect

/**
 * A type that declares members; no member of its own.
 */
interface DeclarationContainer
