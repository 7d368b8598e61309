/*
 * Builds GradientDrawable backgrounds in code from a fill colour, a corner radius in pixels and a
 * shape, with an optional border; each call returns a new drawable, so changing one leaves the
 * others alone.
 */
package app.options

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ShapeDrawables {

    fun createRoundedShape(
        colorFill: Int,
        colorBorder: Int,
        border: Int,
        corner: Int,
        shape: Int = GradientDrawable.RECTANGLE,
    ): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.setColor(colorFill)
        drawable.cornerRadius = corner.toFloat()
        // A border of zero or less gets no stroke, so colorBorder is ignored.
        if (border > 0) {
            drawable.setStroke(border, colorBorder)
        }
        return drawable
    }

    fun createSolidShape(
        colorFill: Int,
        corner: Int,
        shape: Int = GradientDrawable.RECTANGLE,
    ): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.setColor(colorFill)
        drawable.cornerRadius = corner.toFloat()
        return drawable
    }
}
