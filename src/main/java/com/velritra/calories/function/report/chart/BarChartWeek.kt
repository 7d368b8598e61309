/*
 * Lays out seven BarChart columns, Monday to Sunday, from layout_bar_chart and spaces them by
 * screen width. setData gives each day's entries to its column and keeps the map. A tap is then
 * turned back into the matching BarData for the listener set through setOnBarClick. Both paths
 * look days up by the same integer keys, with Sunday as 1 and Monday as 2.
 */
package com.velritra.calories.function.report.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.caloriescounter.tracker.healthy.R
import app.chart.BarData
import app.options.DimensionHelper
import app.options.setOnClickListeners

class BarChartWeek @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private var onBarClick: ((BarData) -> Unit)? = null
    /**
     * Kept by reference from setData rather than copied, so tap lookups see the caller's current
     * map.
     */
    private var barData: HashMap<Int, BarData> = hashMapOf()
    /**
     * These getters call findViewById each time and resolve only after initBars has inflated the
     * layout into this view.
     */
    private val monday: BarChart get() = findViewById(R.id.monday)
    private val tuesday: BarChart get() = findViewById(R.id.tuesday)
    private val wednesday: BarChart get() = findViewById(R.id.wednesday)
    private val thursday: BarChart get() = findViewById(R.id.thursday)
    private val friday: BarChart get() = findViewById(R.id.friday)
    private val saturday: BarChart get() = findViewById(R.id.saturday)
    private val sunday: BarChart get() = findViewById(R.id.sunday)
    private val rootLayout: ConstraintLayout get() = findViewById(R.id.rootLayout)

    init {
        initBars()
    }

    private fun initBars() {
        View.inflate(context, R.layout.layout_bar_chart, this)

        // Tags hold the day-of-week keys used in the data map
        monday.tag = 2
        tuesday.tag = 3
        wednesday.tag = 4
        thursday.tag = 5
        friday.tag = 6
        saturday.tag = 7
        sunday.tag = 1

        listOf(monday, tuesday, wednesday, thursday, friday, saturday, sunday).setOnClickListeners {
            // A day that setData has not supplied has nothing to show, so its tap is ignored.
            barData[it.tag as Int]?.let { data -> onBarClick?.invoke(data) }
        }

        val constraintSet = ConstraintSet()
        // Cloning first copies the constraints already in the layout, so applyTo changes only
        // these margins.
        constraintSet.clone(rootLayout)

        // Example: a 1080-pixel screen where dpToPx(80) is 240 gives (1080 - 240) / 7 = 120 pixels
        // of start margin for each of view2 through view8.
        val space =
            (DimensionHelper.getScreenWidth(context) - DimensionHelper.dpToPx(80)) / 7

        constraintSet.setMargin(R.id.view2, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view3, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view4, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view5, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view6, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view7, ConstraintSet.START, space)
        constraintSet.setMargin(R.id.view8, ConstraintSet.START, space)
        constraintSet.applyTo(rootLayout)
    }

    fun setData(map: HashMap<Int, BarData>) {
        // A key missing from map passes null entries, which clears that day's column.
        barData = map
        monday.setData(map[2]?.entries)
        tuesday.setData(map[3]?.entries)
        wednesday.setData(map[4]?.entries)
        thursday.setData(map[5]?.entries)
        friday.setData(map[6]?.entries)
        saturday.setData(map[7]?.entries)
        sunday.setData(map[1]?.entries)
    }

    fun setOnBarClick(onClick: (BarData) -> Unit) {
        // Replaces any earlier listener; taps that happen before one is set do nothing.
        onBarClick = onClick
    }
}
