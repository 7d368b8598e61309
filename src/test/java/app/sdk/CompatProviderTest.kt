/*
 * Checks that defaultPlatformRandom from CompatProvider is a ModernPlatformComponent and that a
 * hundred nextInt(10) draws all fall within 0 to 9.
 */
package app.sdk

import app.platform.modern.ModernPlatformComponent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompatProviderTest {
    @Test
    fun newSdkGetsTheThreadLocalRandomSource() {
        val random = CompatProvider().defaultPlatformRandom()
        assertTrue(random is ModernPlatformComponent)
        assertTrue((1..100).map { random.nextInt(10) }.all { it in 0..9 })
    }
}
