/*
 * Converts dp values to pixels using the system display density, and reports the screen width in
 * pixels, caching that width in a singleton field after its first lookup.
 */
package app.options

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

object DimensionHelper {
    // Cached after the first successful lookup.
    private var screenWidth = 0

    fun getScreenWidth(context: Context?): Int {
        // With no cached width and a null context, this returns 0, and a later call with a context
        // tries again.
        if (screenWidth == 0 && context != null) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            screenWidth = size.x
        }
        return screenWidth
    }

    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
}
