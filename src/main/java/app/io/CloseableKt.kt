/*
 * Closes a possibly null resource in a way that keeps an earlier failure in charge.
 */
package app.io

import app.errors.ExceptionSupport
import java.io.Closeable

inline fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    // With no earlier failure, an exception from close propagates.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // Here the close failure is passed with the cause to ExceptionSupport instead of
            // escaping.
            ExceptionSupport.addSuppressed(cause, closeException)
        }
}
