package app.platform

import kotlin.random.Random
import kotlin.random.asKotlinRandom

/** Base platform implementations: the fallbacks that newer SDK levels override. */
open class PlatformImplementations {
    // Calls Throwable.addSuppressed only where the platform has it; otherwise exception is dropped.
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }?.invoke(cause, exception)
    }

    open fun defaultPlatformRandom(): Random = java.util.Random().asKotlinRandom()
}
