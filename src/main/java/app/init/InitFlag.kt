/*
 * Process-wide singleton whose private flag only becomes true through markInitialized.
 */
package app.init

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object InitFlag {
    private val TAG: String = InitFlag::class.java.canonicalName
    private var initialized: Boolean = false

    @JvmStatic
    fun markInitialized() {
        initialized = true
    }
}
