package app.errors

import app.sdk.CompatProvider

object ExceptionSupport {
    private val implementations = CompatProvider()

    // Attaches exception to cause as suppressed, through the platform-specific implementation.
    @JvmStatic
    fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (cause !== exception) implementations.addSuppressed(cause, exception)
    }
}
