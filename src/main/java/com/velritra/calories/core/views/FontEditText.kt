/*
 * Edit text that applies font attributes from its XML attributes once at construction, handing
 * itself to FontHelper through a weak reference.
 */
package com.velritra.calories.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import font.FontHelper
import java.lang.ref.WeakReference

open class FontEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    init {
        FontHelper.applyAttributes(WeakReference<View>(this), context, attrs)
    }
}
