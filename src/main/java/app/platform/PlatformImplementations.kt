package mc

import kotlin.random.Random
import kotlin.random.asKotlinRandom

/** Base platform implementations: the fallbacks that newer SDK levels override. */
open class a_2 {
    // Calls Throwable.addSuppressed only where the platform has it; otherwise exception is dropped.
    open fun a(cause: Throwable, exception: Throwable) {
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }?.invoke(cause, exception)
    }

    open fun defaultComponent(): Random = java.util.Random().asKotlinRandom()
}
