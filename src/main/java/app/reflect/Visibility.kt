package app.reflect

/**
 * Callable.visibility is nullable, so a declaration may report none of these.
 */
enum class Visibility {
    PUBLIC,

    PROTECTED,

    INTERNAL,

    PRIVATE,
}
