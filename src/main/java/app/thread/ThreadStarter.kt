/*
 * Builds a Thread that runs the given block, changes only the options passed with non-default
 * values, and starts it unless autoStart is false.
 */
package app.thread

object ThreadStarter {
    @JvmStatic
    fun startThread(
        autoStart: Boolean = true,
        isDaemon: Boolean = false,
        contextClassLoader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        block: () -> Unit,
    ): Thread {
        return object : Thread() {
            override fun run() {
                block()
            }
        }.also { thread ->
            if (isDaemon) {
                thread.isDaemon = true
            }
            // Priority is set only when positive, so the default -1 keeps the inherited priority.
            if (priority > 0) {
                thread.priority = priority
            }
            name?.let { thread.name = it }
            if (contextClassLoader != null) {
                thread.contextClassLoader = contextClassLoader
            }
            if (autoStart) {
                thread.start()
            }
        }
    }
}
