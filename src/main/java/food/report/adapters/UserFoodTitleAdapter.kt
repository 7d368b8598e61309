/*
 * Shows a header row for String items, filling it with the name of the current energy unit. The
 * string's own value is never read, so every String in the list produces the same header text.
 */
package food.report.adapters

import android.view.View
import android.view.ViewGroup
import app.options.OptionLabels
import sections.BinderViewHolder
import sections.ItemBinder
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView

class UserFoodTitleAdapter : ItemBinder<String, UserFoodTitleHolder>() {

    /**
     * Every String in the list is matched here, whatever its content.
     */
    override fun isForItem(item: Any?): Boolean = item is String

    override fun bindItem(holder: UserFoodTitleHolder, item: String) {
        holder.bind()
    }

    override fun createHolder(parent: ViewGroup): UserFoodTitleHolder {
        val view = inflate(parent, R.layout.layout_item_title_user_food)
        return UserFoodTitleHolder(view)
    }
}

class UserFoodTitleHolder(itemView: View) : BinderViewHolder<String>(itemView) {

    fun bind() {
        // The unit name is read again on each bind through the view's context, so a rebind picks
        // up a change to the energy unit setting.
        findView<FontTextView>(id.txt_calorie).text =
            OptionLabels.getCurrentEnergyUnitName(itemView.context)
    }

    // Views looked up by id, cached per holder
    private val viewCache = mutableMapOf<Int, View>()
    private inline fun <reified V> findView(id: Int): V {
        return viewCache.getOrPut(id) {
            itemView.findViewById(id)
        } as V
    }
}
