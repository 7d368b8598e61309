/*
 * Checks that InitFlag.markInitialized leaves InitFlag's initialized field true, reading that
 * field by reflection on the InitFlag object.
 */
package app.init

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitFlagTest {
    @Test
    fun markInitializedSetsTheFlag() {
        InitFlag.markInitialized()
        assertEquals(true, InitFlag::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(InitFlag))
    }
}
