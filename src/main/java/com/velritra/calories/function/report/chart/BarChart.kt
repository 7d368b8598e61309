/*
 * Draws one day's intake as a vertical stack of coloured segments, one for each meal type 1 to 4.
 * Each segment's height is that meal's calories relative to the user's calorie goal. setData
 * rebuilds all children on every call and reads the goal from the application's personal data.
 * Entries with a meal id outside 1 to 4 are grouped but never drawn.
 */
package com.velritra.calories.function.report.chart

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.velritra.calories.CaloApplication
import app.data.FoodEntry
import app.options.DimensionHelper
import app.options.OptionLabels
import app.options.intOrDefault
import app.options.orEmptyList

/**
 * Segments stack top to bottom in the order they are added: meal 1 first, meal 4 last.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setData(entries: List<FoodEntry>?) {
        // Old segments are cleared first, so a null or empty list, or no calorie goal to scale
        // against, leaves the chart blank and repeated calls do not pile up.
        this.removeAllViews()

        val personalData = CaloApplication.getInstance().getPersonalData()
        val goal = personalData?.calorieGoal.intOrDefault()

        if (entries.isNullOrEmpty() || goal <= 0) return
        // One stacked segment per meal type, scaled against the goal; only the top segment gets rounded corners
        val grouped = entries.groupBy { it.mealId }
        // When meal 1 is present it is always added first, so it takes the rounded top without a
        // childCount check.
        if (grouped.containsKey(1)) {
            val view = View(context)
            val mealEntries = grouped[1].orEmptyList()
            // Sums totalCalories over every entry of this meal, using an Int fold that starts at
            // 0.
            val totalCal = mealEntries.fold(0) { acc, foodEntry -> acc + foodEntry.totalCalories }
            // Example: a goal of 2000 and a meal total of 500 give 0.25, so the segment is a
            // quarter of the height that dpToPx(120) returns. A meal above the goal gives a
            // segment taller than that height, and toInt drops the fraction.
            val percent = totalCal.toFloat() / goal
            val height = percent * DimensionHelper.dpToPx(120)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height.toInt())
            val shape =
                GradientDrawable().apply {
                    setColor(OptionLabels.getMealColor(context, 1))
                    // Radii come in x,y pairs for top-left, top-right, bottom-right and
                    // bottom-left, so only the two top corners are rounded, by 6 pixels each.
                    cornerRadii = floatArrayOf(6f, 6f, 6f, 6f, 0f, 0f, 0f, 0f)
                }
            view.background = shape
            addView(view)
        }
        if (grouped.containsKey(2)) {
            val view = View(context)
            val mealEntries = grouped[2].orEmptyList()
            val totalCal = mealEntries.fold(0) { acc, foodEntry -> acc + foodEntry.totalCalories }
            val percent = totalCal.toFloat() / goal
            val height = percent * DimensionHelper.dpToPx(120)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height.toInt())
            val shape =
                GradientDrawable().apply {
                    setColor(OptionLabels.getMealColor(context, 2))
                    // childCount here is this chart's child count. It is zero only when no earlier
                    // meal segment was added, which makes this segment the top one.
                    if (childCount == 0) {
                        cornerRadii = floatArrayOf(6f, 6f, 6f, 6f, 0f, 0f, 0f, 0f)
                    }
                }
            view.background = shape
            addView(view)
        }
        // Meal 3 follows the same steps, and it becomes the rounded top only when meals 1 and 2
        // are both absent.
        if (grouped.containsKey(3)) {
            val view = View(context)
            val mealEntries = grouped[3].orEmptyList()
            val totalCal = mealEntries.fold(0) { acc, foodEntry -> acc + foodEntry.totalCalories }
            val percent = totalCal.toFloat() / goal
            val height = percent * DimensionHelper.dpToPx(120)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height.toInt())
            val shape =
                GradientDrawable().apply {
                    setColor(OptionLabels.getMealColor(context, 3))
                    if (childCount == 0) {
                        cornerRadii = floatArrayOf(6f, 6f, 6f, 6f, 0f, 0f, 0f, 0f)
                    }
                }
            view.background = shape
            addView(view)
        }
        // Meal 4 sits at the bottom, or gets the rounded top when it is the only meal present.
        if (grouped.containsKey(4)) {
            val view = View(context)
            val mealEntries = grouped[4].orEmptyList()
            val totalCal = mealEntries.fold(0) { acc, foodEntry -> acc + foodEntry.totalCalories }
            val percent = totalCal.toFloat() / goal
            val height = percent * DimensionHelper.dpToPx(120)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height.toInt())
            val shape =
                GradientDrawable().apply {
                    setColor(OptionLabels.getMealColor(context, 4))
                    if (childCount == 0) {
                        cornerRadii = floatArrayOf(6f, 6f, 6f, 6f, 0f, 0f, 0f, 0f)
                    }
                }
            view.background = shape
            addView(view)
        }
    }
}
