/*
 * A LinearLayout of four selectable text views that works as a single-choice filter, each view
 * tagged with an integer from 1 to 4. Taps go through one click handler that moves the selected
 * state between views, while setCurrentPage selects a view by its tag from code. Both paths update
 * selectedView, and currentPage reads its tag. The callback set through setOnDateSelected hears a
 * tap only once a selection already exists.
 */
package com.velritra.calories.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.options.intOrDefault
import app.options.setOnClickListeners
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView

class ViewFilterDate(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    private var selectedView: TextView? = null
    private var onDateSelected: ((Int) -> Unit)? = null

    init {
        initViews()
    }


    private fun initViews() {
        inflate(
            context,
            com.caloriescounter.tracker.healthy.R.layout.view_filter_date,
            this
        )

        // These tags (1 to 4) are the values passed to the listener and looked up by setCurrentPage.
        findViewById<FontTextView>(R.id.V1).tag = 1
        findViewById<FontTextView>(R.id.l2).tag = 2
        findViewById<FontTextView>(R.id.R1).tag = 3
        findViewById<FontTextView>(R.id.s1).tag = 4

        listOf(
            findViewById<FontTextView>(R.id.V1),
            findViewById<FontTextView>(R.id.l2),
            findViewById<FontTextView>(R.id.R1),
            findViewById<FontTextView>(R.id.s1)
        ).setOnClickListeners { view ->
            // The first selection is silent; later changes notify the listener
            if (selectedView == null) {
                selectedView = view
                view.isSelected = true
            } else if (selectedView != view) {
                view.isSelected = true
                selectedView!!.isSelected = false
                selectedView = view
                onDateSelected?.invoke(view.tag as Int)
            }
        }
    }


    /**
     * Unlike a tap, this calls the listener on every match, even for the first selection; a type
     * with no matching tag returns and changes nothing.
     */
    fun setCurrentPage(type: Int) {
        val view: TextView =
            findViewWithTag<TextView>(type) ?: return
        view.isSelected = true
        selectedView?.isSelected = false
        selectedView = view
        onDateSelected?.invoke(view.tag as Int)
    }

    /**
     * Before any selection the tag is null, and 1 is passed as the default.
     */
    fun currentPage(): Int = intOrDefault(selectedView?.tag as? Int, 1)


    fun setOnDateSelected(onSelected: (Int) -> Unit) {
        this.onDateSelected = onSelected
    }
}
