package app.sdk

import app.compat.ThrowableSuppressor
import app.platform.modern.ModernPlatformComponent
import kotlin.random.Random

open class CompatProvider : ThrowableSuppressor() {

    // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive.
    private object SdkVersionHolder {
        @JvmField
        val sdkInt: Int? = try {
            // Any lookup failure, such as the class being absent, yields null instead of throwing.
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val field = versionClass.getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }

    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdk = SdkVersionHolder.sdkInt
        return sdk == null || sdk >= version
    }

    /**
     * On SDK 34 or newer, or when the version cannot be read, the modern component is used;
     * otherwise the inherited default.
     */
    override fun defaultPlatformRandom(): Random = if (isSdkAtLeast(34)) {
        ModernPlatformComponent()
    } else {
        super.defaultPlatformRandom()
    }
}
