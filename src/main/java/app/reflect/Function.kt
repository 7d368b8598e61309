/*
 * Extends Callable with function-only modifier flags, so each implementation can also be used as a
 * Kotlin function value.
 */
package app.reflect

interface Function<out R> : Callable<R>, kotlin.Function<R> {
    val isInline: Boolean
    val isExternal: Boolean
    val isOperator: Boolean
    val isInfix: Boolean
    override val isSuspend: Boolean
}
