/*
 * Reads a font resource id from a view's styled attributes and sets that font as the typeface of a
 * TextView. The view arrives as a WeakReference, so applyFont does nothing once it has been
 * cleared.
 */
package font

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.caloriescounter.tracker.healthy.R
import java.lang.ref.WeakReference

/**
 * Sets the font of FontTextView and FontEditText from their app:staticTypeFace attribute, sfpd_regular
 * when it is absent.
 */
object FontHelper {
    fun applyAttributes(view: WeakReference<View>, context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontView)
        applyFont(view, typedArray.getResourceId(R.styleable.FontView_staticTypeFace, R.font.sfpd_regular), context)
        // The TypedArray is recycled only after the id has been read and passed on.
        typedArray.recycle()
    }

    fun applyFont(view: WeakReference<out View>, staticTypeFace: Int, context: Context) {
        // If getFont returns null, or the view is gone or not a TextView, the typeface stays as it
        // was.
        ResourcesCompat.getFont(context, staticTypeFace)?.let { (view.get() as? TextView)?.typeface = it }
    }
}
