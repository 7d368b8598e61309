/*
 * Shows a FoodEntry as a row with its title, its quantity multiplier and its total calories. The
 * adapter claims FoodEntry items only, inflates the row layout and hands binding to the holder.
 * Binds with payloads fall back to a full rebind, so every field is rewritten each time. The
 * holder keeps views in a per-holder map keyed by id.
 */
package food.report.adapters

import android.view.View
import android.view.ViewGroup
import app.data.FoodEntry
import sections.BinderViewHolder
import sections.ItemBinder
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import formatting.CalorieFormatter

class UserFoodReportAdapter : ItemBinder<FoodEntry, UserFoodReportHolder>() {

    override fun isForItem(item: Any?): Boolean {
        return item is FoodEntry
    }

    override fun bindItem(holder: UserFoodReportHolder, item: FoodEntry) {
        holder.bind(item)
    }

    override fun bindItemWithPayloads(holder: UserFoodReportHolder, item: FoodEntry, payloads: List<Any>) {
        bindItem(holder, item)
    }

    override fun createHolder(parent: ViewGroup): UserFoodReportHolder {
        val view = inflate(parent, R.layout.layout_item_user_food_report)
        return UserFoodReportHolder(view)
    }
}

class UserFoodReportHolder(itemView: View) : BinderViewHolder<FoodEntry>(itemView) {

    fun bind(item: FoodEntry) {
        findView<FontTextView>(id.txt_food_name).text = item.title
        // A whole quantity loses its decimal part, for example 2.0 becomes "2"; 1.05 stays "1.05".
        val quantity = CalorieFormatter.format(item.multiplier.toString())
        // The multiplier is shown with an "x" in front, so 1.05 is displayed as "x1.05".
        findView<FontTextView>(id.txt_weight).text = "x" + quantity
        // The formatted total is turned into text with toString before it is set on the view.
        findView<FontTextView>(id.txt_calorie).text = CalorieFormatter.formatCalories(item.totalCalories).toString()
    }

    // Views looked up by id, cached per holder
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Each id is resolved with findViewById once per holder, and repeat binds reuse the stored
     * view. The reified cast throws if the stored view is not of type V.
     */
    private inline fun <reified V> findView(id: Int): V {
        return viewCache.getOrPut(id) {
            itemView.findViewById(id)
        } as V
    }
}
