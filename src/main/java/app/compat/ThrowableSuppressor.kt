package app.compat

import app.platform.PlatformImplementations

open class ThrowableSuppressor : PlatformImplementations() {
    private object SdkVersion {
        /**
         * Read by reflection, so an unreadable or non-positive SDK_INT becomes null instead of
         * failing.
         */
        val sdkInt: Int? = runCatching {
            val cls = Class.forName("android.os.Build\$VERSION")
            val field = cls.getField("SDK_INT")
            (field.get(null) as? Int)
        }.getOrNull()?.takeIf { it > 0 }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists from API 19; an unknown SDK counts as new enough.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * @param apiLevel API level to compare against
     * @return `true` if the SDK level is unknown or at least the given level, or `false` otherwise.
     */
    private fun isSdkAtLeast(apiLevel: Int): Boolean {
        val sdk = SdkVersion.sdkInt
        return sdk == null || sdk >= apiLevel
    }
}
