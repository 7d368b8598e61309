package app.options

import android.content.Context

object AssetReader {
    fun readAssetText(context: Context, fileName: String): String {
        var result = ""
        try {
            val openStream = context.assets.open(fileName)
            val bs = ByteArray(openStream.available())
            openStream.read(bs)
            openStream.close()
            result = String(bs, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
