/*
 * Shows each MealType as a row with a colour swatch, name, percent of goal and calorie total. The
 * adapter claims every MealType item, inflates the row layout and passes binding to the holder. A
 * bind with payloads still does a full rebind. The holder caches each view by id, so a view is
 * looked up only once for the life of that holder.
 */
package food.report.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import app.options.DimensionHelper
import app.options.OptionLabels
import app.options.ShapeDrawables
import app.options.setVisibleOrHidden
import sections.BinderViewHolder
import sections.ItemBinder
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import formatting.CalorieFormatter
import app.summary.MealType

class SessionChartAdapter : ItemBinder<MealType, SessionChartHolder>() {

    override fun isForItem(item: Any?): Boolean = item is MealType

    override fun bindItem(holder: SessionChartHolder, item: MealType) {
        holder.bind(item)
    }

    override fun bindItemWithPayloads(holder: SessionChartHolder, item: MealType, payloads: List<Any>) {
        bindItem(holder, item)
    }

    override fun createHolder(parent: ViewGroup): SessionChartHolder {
        val view = inflate(parent, R.layout.layout_item_session_chart)
        return SessionChartHolder(view)
    }
}

class SessionChartHolder(itemView: View) : BinderViewHolder<MealType>(itemView) {

    @SuppressLint("SetTextI18n")
    fun bind(item: MealType) {
        // The swatch is a solid shape made from the meal colour and a 4 dp size, converted to
        // pixels for the current screen density.
        findView<View>(id.view_color).background = ShapeDrawables.createSolidShape(
            item.color, DimensionHelper.dpToPx(4)
        )
        findView<FontTextView>(id.txt_name).text = item.name
        findView<FontTextView>(id.txt_percent).text =
            "(" + OptionLabels.getPercentOfGoal(item.calories) + "%)"
        // A total of zero or below shows a dash instead of a number. For example, 0 calories shows
        // "- " followed by the unit symbol.
        findView<FontTextView>(id.txt_calorie).text = if (item.calories > 0) {
            CalorieFormatter.formatCalories(item.calories) + " " + OptionLabels.getCurrentEnergyUnitSymbol()
        } else {
            "- " + OptionLabels.getCurrentEnergyUnitSymbol()
        }
        // The divider is hidden on the row at adapter position 0 and shown on every other row. It
        // is set only at bind time, so it reflects the row's position when it was last bound.
        findView<View>(id.line).setVisibleOrHidden(adapterPosition != 0)
    }

    // Views looked up by id, cached per holder
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * V is reified, so the cast is checked at run time, and asking for the wrong view type throws.
     * The first lookup for an id is stored, and later calls return that same view.
     */
    private inline fun <reified V> findView(id: Int): V {
        return viewCache.getOrPut(id) {
            itemView.findViewById(id)
        } as V
    }
}
