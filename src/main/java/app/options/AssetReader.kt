/*
 * Reads a whole asset file as UTF-8 text in one call; any exception while opening or reading is
 * printed and an empty string is returned.
 */
package app.options

import android.content.Context

object AssetReader {
    fun readAssetText(context: Context, fileName: String): String {
        var result = ""
        try {
            val stream = context.assets.open(fileName)
            val bytes = ByteArray(stream.available())
            stream.read(bytes)
            stream.close()
            result = String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
