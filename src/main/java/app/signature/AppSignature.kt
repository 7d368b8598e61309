/*
 * Reads this app's own signing certificates from the package manager and returns their SHA1
 * digests, each Base64-encoded and joined with colons, or an empty string if the package or the
 * digest algorithm cannot be found.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {
    @JvmStatic
    fun signatureHash(ctx: Context): String {
        try {
            val pkg = ctx.packageName

            val packageInfo: PackageInfo =
                ctx.packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
            val signatures: Array<Signature> = packageInfo.signatures

            val hashes = StringBuilder()

            val md = MessageDigest.getInstance("SHA1")

            for (signature in signatures) {
                // digest() resets the MessageDigest, so each signature is hashed on its own and
                // not chained onto the one before it.
                md.update(signature.toByteArray())
                val hash = md.digest()

                val base64Hash = Base64.encodeToString(hash, Base64.DEFAULT)

                hashes.append(base64Hash).append(":")
            }

            if (hashes.isNotEmpty()) {
                // Drops the trailing colon; with no signatures the builder stays empty and an
                // empty string is returned.
                hashes.setLength(hashes.length - 1)
            }

            return hashes.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}
