/*
 * Text view that applies XML font attributes at construction and lets code switch font later by
 * integer, each time passing FontHelper a weak reference.
 */
package com.velritra.calories.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import font.FontHelper
import java.lang.ref.WeakReference

open class FontTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        FontHelper.applyAttributes(WeakReference<View>(this), context, attrs)
    }

    fun setFont(staticTypeFace: Int) {
        FontHelper.applyFont(WeakReference(this), staticTypeFace, context)
    }
}
