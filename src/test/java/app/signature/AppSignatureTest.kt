/*
 * Checks that signatureHash gives, for each signing certificate in the package info, the Base64 of
 * its SHA-1 digest, joined with colons in certificate order.
 */
package app.signature

import android.content.pm.Signature
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AppSignatureTest {
    @Test
    fun hashesEachSigningCertificate() {
        val app = RuntimeEnvironment.getApplication()
        val certs = listOf(byteArrayOf(1, 2, 3), byteArrayOf(4, 5))
        // Writes two signatures straight into the shadow package info, so the expected value has
        // two colon-separated parts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            certs.map { Signature(it) }.toTypedArray()
        val expected = certs.joinToString(":") {
            Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(it), Base64.DEFAULT)
        }
        assertEquals(expected, AppSignature.signatureHash(app))
    }
}
