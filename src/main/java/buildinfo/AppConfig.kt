package buildinfo

/**
 * Build flags (there is no generated BuildConfig in this build). false selects the production ad
 * environment.
 */
object AppConfig {
    const val build_debug = false
}
